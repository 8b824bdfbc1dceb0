/*
 * Shows the device's position, or a point the user picks, on a Google map, lists addresses found
 * near it, and returns the chosen coordinates and an address string to the caller. onCreate wires
 * up three things: the map callback, a background loop that copies GPSService.gpsServiceLocation
 * into currentlocation every 3 seconds, and the click listeners. Each changed fix posts message 2
 * to the handler, which calls animateLatLng to redraw the marker and may start a GetAddressTask.
 * That task runs getAddressByGeocoder off the main thread, and its onPostExecute refills
 * getAddresses and posts message 1 to refresh the list. The static addressReqSeq lets only the
 * newest lookup publish results, and the volatile isInactivity flag stops the polling loop when
 * the screen closes.
 */
package com.zallania.jalsatec.activity.myservice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.LocationInfoAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Degree;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.GoogleMpaAddressReq;
import com.zallania.support.LocationAddressScaner;
import com.zallania.support.WGSToGCJ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Has two modes, picked by the isChooseTipLocation intent extra. In choose mode the user taps or
 * passes a point, and selectLatLng is returned unchanged. In normal mode the current fix is
 * converted with WGSToGCJ and returned.
 */
public class LocationActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Point in map coordinates chosen by a tap, by the intent extras or by converting the current
	 * fix in choose mode. getAddressByGeocoder looks here first, and choose mode returns this
	 * point.
	 */
	private LatLng selectLatLng;
	Dialog gpsDialog;
	/**
	 * Static counter that each GetAddressTask constructor increments and copies into its own seq.
	 * A task whose seq no longer matches discards its result, and its wait loop in
	 * getAddressByGeocoder ends early.
	 */
	public static int addressReqSeq = 0;//id of the latest address request
	
    private GoogleMap googleMap;
    /**
     * A single MarkerOptions reused for every marker drawn. The tap listener returns while it is
     * still null.
     */
    private MarkerOptions markerOptions;
   
    LocationInfoAdapter adapter;
    ListView lv_location;
    ImageView iv_address_update;
    
    private ImageView img_back;
    private TextView tv_common_right;
    TextView tv_common_left;
    
    /**
     * Static string reset to empty in onCreate and put into the result's "address" extra.
     */
    public static String getMyAddress = "";	
    
    
    /**
     * In choose mode, true once a marker has been placed. animateLatLng's choose branch then does
     * nothing, so the next GPS poll does not move a tapped point back to the device position.
     */
    boolean isAddMark = false;
    boolean isLoadingAddress = false;
    /**
     * Once true, the current-location branches of animateLatLng stop starting address lookups.
     * Repeated polls therefore query only once.
     */
    boolean hasGetAddress = false;
    boolean isGPSLocation = false;
    boolean isNetWorkLocation = false;
    private boolean isNetListenerRemove;
    int screenHeight = 0;
    int req = 0;
    
    /**
     * 30000 ms window used by isBetterLocation to decide when one fix is significantly newer or
     * older than another.
     */
    private static final int CHECK_INTERVAL = 1000 * 30; // 30 seconds
    /**
     * Raw coordinates copied from GPSService by the polling thread and read on the main thread.
     * They are passed through WGSToGCJ.transform before being drawn or returned.
     */
    private LatLng currentlocation;
    
    Handler handler;
    ProgressBar process_bar;
    
    boolean isChooseTipLocation = false;//for choosing a tip location
    
    /**
     * Request code for the location settings screen; onActivityResult checks for it.
     */
    public final int REQUEST_SET_GPS = 2;
    
    private boolean googlePlayServiceAvaiable = false;
    
    @Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Keeps the screen on when Constants.isChromeBook is set.
		if(Constants.isChromeBook){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_location);
		// Must be true before initVariable starts the polling loop, because that loop runs only
		// while this flag stays true.
		isInactivity = true;
		// Cleared so that an address left over from an earlier instance is not returned.
		getMyAddress = "";
		//get screen height
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		// initListeners uses views that initHeadView finds inside initView, so it has to run after
		// initView.
		initView();
		initVariable();
		initListeners();
		
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
    
    /**
     * Builds the dialog that leads to the location settings, sets up the header and, if Play
     * services are available, requests the map asynchronously. Otherwise it shows a dialog that
     * closes the screen.
     */
    private void initView(){
    	  MyMessageDialog.Builder builder3 = new MyMessageDialog.Builder(this);
          builder3.setCommentStr(R.string.open_gps_info);
          builder3.setTitle(R.string.gps_dialog_title);
          builder3.setPositiveButton(R.string.open_gps_button,
                  new android.content.DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                                          int which) {
                          dialog.dismiss();
                          // An exception while opening the settings screen is caught here; the
                          // dialog has already been dismissed.
                          try{
                          Intent intent = new Intent(
                                  android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                          startActivityForResult(intent,REQUEST_SET_GPS);
                          }catch (Exception e) {
						}
                      }
                  });
          builder3.setNegativeButton(R.string.cancel,
                  new android.content.DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                                          int which) {
                          dialog.dismiss();
                      }
                  });
          gpsDialog = builder3.create();
          // The dialog cannot be cancelled, so only its two buttons close it.
          gpsDialog.setCancelable(false);
          
    	initHeadView();
		
		googlePlayServiceAvaiable = checkGooglePlayServicesAvailable();
		
		if(googlePlayServiceAvaiable){
			 SupportMapFragment mapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			 if(mapFragment != null){
				 // googleMap stays null until this callback runs. All map configuration, listeners
				 // and the first GPSService start happen inside it.
				 mapFragment.getMapAsync(new OnMapReadyCallback() {
					
					@Override
					public void onMapReady(GoogleMap mMap) {
						googleMap = mMap;
						if(googleMap !=null){
							// Before any fix arrives, the camera is moved to a fixed coordinate at
							// zoom 4.
							initMapView(googleMap);
							
									googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
									UiSettings settings = googleMap.getUiSettings();
									settings.setTiltGesturesEnabled(false);
									settings.setCompassEnabled(true);
									settings.setMyLocationButtonEnabled(true);
									googleMap.setBuildingsEnabled(true);
									googleMap.setTrafficEnabled(true);
									googleMap.getUiSettings().setZoomControlsEnabled(false);
									googleMap.setIndoorEnabled(true);
									googleMap.setMyLocationEnabled(false);
									
									//let the user pick a point on the map
                                if(isChooseTipLocation){
                                		// A tap clears the list, shows the progress bar, replaces
                                		// the marker with one at the tapped point, stores that
                                		// point in selectLatLng and starts a lookup for it.
                                		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
											
											@Override
											public void onMapClick(LatLng point) {
												if(markerOptions==null){
													return;
												}
												if(point != null){
													isAddMark = true;
													getAddresses.clear();
													// An adapter over the just-cleared list empties the
													// visible rows at once.
													LocationInfoAdapter adapter = new LocationInfoAdapter(LocationActivity.this, getAddresses);
													lv_location.setAdapter(adapter);
													lv_location.setVisibility(View.GONE);
													process_bar.setVisibility(View.VISIBLE);
													// Clearing first keeps at most one marker on the
													// map.
													googleMap.clear();
													markerOptions.draggable(false);
													LatLng latLng = point;
													selectLatLng = latLng;
													markerOptions.position(latLng);
													setUpMapChooseTipLocation(googleMap, markerOptions,"", R.mipmap.tip_location_marker_icon);
													googleMap.addMarker(markerOptions);
													CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
													googleMap.animateCamera(update);
													// Setting this keeps later polls in animateLatLng
													// from starting a competing lookup for the device
													// position.
													hasGetAddress = true;
													GetAddressTask getAddressTask = new GetAddressTask(LocationActivity.this);
													getAddressTask.execute(latLng);
												}
												
											}
										});
                                		// Optional start point from the intent extras, where 0 is
                                		// the default. A point is used when either coordinate is
                                		// nonzero, so (0, 12.5) is accepted and (0, 0) is treated
                                		// as absent.
                                		double latitude = getIntent().getDoubleExtra("latitude", 0);
                        				double longitude = getIntent().getDoubleExtra("longitude", 0);
                        				if((latitude !=0) || (longitude!=0)){
                        					isAddMark = true;
											getAddresses.clear();
											LocationInfoAdapter adapter = new LocationInfoAdapter(LocationActivity.this, getAddresses);
											lv_location.setAdapter(adapter);
											lv_location.setVisibility(View.GONE);
											process_bar.setVisibility(View.VISIBLE);
											googleMap.clear();
											// markerOptions is created here because on the first
											// run the assignment further down this callback has
											// not happened yet, and setUpMapChooseTipLocation sets
											// its icon.
											markerOptions = new MarkerOptions();
											markerOptions.draggable(false);
											LatLng latLng = new LatLng(latitude, longitude);
											selectLatLng = latLng;
											markerOptions.position(latLng);
											setUpMapChooseTipLocation(googleMap, markerOptions,"", R.mipmap.tip_location_marker_icon);
											googleMap.addMarker(markerOptions);
											CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
											googleMap.animateCamera(update);
											hasGetAddress = true;
											GetAddressTask getAddressTask = new GetAddressTask(LocationActivity.this);
											getAddressTask.execute(latLng);
                        				}
                                 }
									
									// The my-location button re-centres on the current fix.
									// Returning false lets the map's default handling run as well.
									googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
										
										@Override
										public boolean onMyLocationButtonClick() {
											try{
											if(currentlocation !=null) {
												animateLatLng();
											}}catch(Exception e){
												
											}
											return false;
										}
									});
		
									// A fresh MarkerOptions for later markers; any marker already
									// added keeps its own options.
									markerOptions = new MarkerOptions();
									try{
										// The static flag guards against starting GPSService
										// twice. On Android O and later, when the app is in the
										// background, it is started as a foreground service with
										// the "isStartForegroundService" extra.
										if(!GPSService.isGPSServiceRunning){
											GPSService.isGPSServiceRunning = true; 
											if (CrashApplication.isApplicationRunningBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
												Intent intent = new Intent(LocationActivity.this, GPSService.class);
												intent.putExtra("isStartForegroundService", true);
												startForegroundService(intent);
											}else{
												startService(new Intent(LocationActivity.this, GPSService.class));
											}
										}
										}catch(Exception e){
												}
									
										// If a fix arrived before the map was ready, it is drawn
										// now instead of waiting for the next poll.
										if(currentlocation !=null){
											animateLatLng();
											}
										
						}
					}
					
				 });
		
			 }
			   // Runs whether or not the map is ready yet, so the GPS prompt appears right after
			   // layout.
			   if(!isGPSEnable(this))
				{
					gpsDialog.show();
				}
        }else{
        	// Without Play services the screen cannot work. The dialog's OK button clears
        	// isInactivity, which stops the polling loop, and finishes the screen.
        	MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ChatActivity.isNeedFinished = false;
					isInactivity = false;		
					finish();
				}
			});
			builder.setNegtiveInVisiable(true);
		builder.setCommentStr(R.string.notice_str138);
			builder.setTitle(R.string.dialog_title);
			MyMessageDialog myDialog = builder.create();
			myDialog.setCancelable(false);
			myDialog.show();
        }
    }
    
	/**
	 * Finds the header and list views. In choose mode it relabels the right button, hides the back
	 * icon and shows the left text, and both of these exits end up in onClick.
	 */
	private void initHeadView(){
		iv_address_update = (ImageView) findViewById(R.id.iv_address_update);
		img_back = (ImageView) findViewById(R.id.back_btn);
		tv_common_right = (TextView) findViewById(R.id.tv_send);
		tv_common_left = (TextView) findViewById(R.id.tv_common_left);
		
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText(R.string.LocationActivity_str1);
		
		tv_common_right.setVisibility(View.VISIBLE);
		tv_common_right.setText(R.string.Send);
		
		// Read here because the map callback and every click handler branch on it later.
		isChooseTipLocation = getIntent().getBooleanExtra("isChooseTipLocation", false);
		if(isChooseTipLocation){
			tv_common_right.setText(R.string.ok);// button label when choosing a tip location
			img_back.setVisibility(View.GONE);
			tv_common_left.setVisibility(View.VISIBLE);
		}
		
		lv_location = (ListView) findViewById(R.id.lv_location);
	}

    /**
     * Restarts GPSService if it is stopped while the app is active, and registers this screen as
     * Constants.mContext. It finishes at once if the app is no longer active.
     */
    @Override
	protected void onResume() {
    	try{
		if(!GPSService.isGPSServiceRunning && Constants.isActive){
			GPSService.isGPSServiceRunning = true; 
			if (CrashApplication.isApplicationRunningBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				Intent intent = new Intent(LocationActivity.this, GPSService.class);
				intent.putExtra("isStartForegroundService", true);
				startForegroundService(intent);
			}else{
				startService(new Intent(LocationActivity.this, GPSService.class));
			}
		}
		}catch(Exception e){
				}
		
		// The polling thread posts updates only while Constants.mContext is a LocationActivity, so
		// this assignment turns updates on for this screen.
		Constants.mContext = LocationActivity.this;
		super.onResume();
		if(!Constants.isActive){
			isInactivity = false;
			finish();
		}
		if(MsgHandler.mainHandler != null){
			Message msg2 = new Message();
			// The background unread count is reset before message what 5 is sent to
			// MsgHandler.mainHandler.
			Constants.backgroundUnReadCount = 0;
			msg2.what = 5;
			MsgHandler.mainHandler.sendMessage(msg2);
		}
	}
    
    
    /**
     * Addresses shown in the list. In the shown code they are only changed on the main thread: by
     * onPostExecute, the tap listener and the click handlers.
     */
    List<Address> getAddresses = new ArrayList<Address>();
    private void initVariable(){
    	process_bar = (ProgressBar) findViewById(R.id.process_bar);
    	process_bar.setVisibility(View.VISIBLE);
		
		// Created in onCreate, so it runs on the main looper. what 1 rebuilds the address list
		// from getAddresses, and what 2 redraws the marker for currentlocation.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<Address> list2 = new ArrayList<Address>();
					list2.addAll(getAddresses);
					LocationInfoAdapter adapter=new LocationInfoAdapter(LocationActivity.this, getAddresses);
	            	lv_location.setAdapter(adapter);
					// An empty result keeps the progress bar showing instead of an empty list.
					if(getAddresses.size()>0){
						lv_location.setVisibility(View.VISIBLE);
						process_bar.setVisibility(View.GONE);
					}else{
						lv_location.setVisibility(View.GONE);
						process_bar.setVisibility(View.VISIBLE);
					}
					if (getAddresses!=null && getAddresses.size()!=0 && Constants.mContext!=null) {
						if(Constants.mContext instanceof LocationActivity){ 
						}

					}
				}
				else if (msg.what == 2) {
					try{
						if(currentlocation !=null) {
						animateLatLng();
						}}catch(Exception e){
							
						}
				}
				
				
				super.handleMessage(msg);
			}
			
		};
		
		
			// Polling loop on the shared executor. After a 1 second delay it runs while
			// isInactivity is true and checks GPSService.gpsServiceLocation every 3 seconds.
			LoginActivity.cachedExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				while (isInactivity) {
					try{
						if(currentlocation !=null){
							double currentlatitude = currentlocation.latitude;
							double currentlongitude = currentlocation.longitude;
							
							if(GPSService.gpsServiceLocation !=null){
								double latitude = GPSService.gpsServiceLocation.getLatitude();
								double longitude = GPSService.gpsServiceLocation.getLongitude();
								
								// Exact equality is used, so only an identical fix is skipped, and
								// any change at all causes a redraw.
								if(currentlatitude==latitude && currentlongitude==longitude){
									Log.i("jdoe", "LocationActivity continue");
									Thread.sleep(3000);
									continue;
								}
							}
							
						}
					}catch(Exception e){
						
					}
					
					
					//update the current location from the GPS service
					try{
					if(GPSService.gpsServiceLocation !=null){
						currentlocation  =  new LatLng(GPSService.gpsServiceLocation.getLatitude(),GPSService.gpsServiceLocation.getLongitude());
						
						Log.i("jdoe", "LocationActivity currentlocation="+(currentlocation==null));
						// Message 2 is posted only while this activity type is the registered
						// context, so the map is not redrawn from behind another screen.
						if(Constants.mContext != null && 
								Constants.mContext instanceof LocationActivity && handler != null){
							handler.sendEmptyMessage(2);
						}
					}
					}catch(Exception e){
								
							}
					
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}						
			}
		});
    }
    
	private void initListeners(){
		img_back.setOnClickListener(this);
		tv_common_right.setOnClickListener(this);
	    tv_common_left.setOnClickListener(this);
		// The refresh icon empties the list and looks the address up again.
		iv_address_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getAddresses.clear();
				lv_location.setVisibility(View.GONE);
				process_bar.setVisibility(View.VISIBLE);
				// In choose mode the selection moves to the converted current fix. With isAddMark
				// false, animateLatLng redraws the marker and starts one lookup, and the task
				// created below increments addressReqSeq, so only its result is shown.
				if(isChooseTipLocation){
					//return tip location
					try{
					if(currentlocation !=null){
						isAddMark = false;
						List<Double> list = WGSToGCJ.transform(currentlocation.latitude, currentlocation.longitude);
						double latitude = list.get(0);
						double longitude = list.get(1);
						LatLng googleLocation = new LatLng(latitude,longitude);
						selectLatLng = googleLocation;
						animateLatLng();
						new GetAddressTask(LocationActivity.this).execute(googleLocation);
					}}catch(Exception e){
						
					}
					// When there is no fix yet, the last selected point is looked up again.
					if(currentlocation == null){
						if(selectLatLng!=null){
								hasGetAddress = true;
								GetAddressTask getAddressTask = new GetAddressTask(LocationActivity.this);
								getAddressTask.execute(selectLatLng);
						}
					}
				}else{
				// In normal mode the marker is redrawn and a lookup is always started, whatever
				// hasGetAddress says.
				try{
					if(currentlocation !=null){
						animateLatLng();
						List<Double> list = WGSToGCJ.transform(currentlocation.latitude, currentlocation.longitude);
						double latitude = list.get(0);
						double longitude = list.get(1);
						LatLng googleLocation = new LatLng(latitude,longitude);
						new GetAddressTask(LocationActivity.this).execute(googleLocation);
					}}catch(Exception e){
						
					}}
			}
		});
	}
    
    private void initMapView(GoogleMap googleMap){
        //to locate the specific area
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((float)39.000000, (float)-100), 4));
    }

    /**
     * Inflates the red marker layout with its text hidden and the given icon set, then renders it
     * to a bitmap that becomes the marker icon.
     */
    private void setUpMap(GoogleMap map, MarkerOptions markerOptions, String title,int id) {
    	 LayoutInflater inflater = LayoutInflater.from(this);
    	 View view = inflater.inflate(R.layout.red_marker_option, null);
    	 TextView textView = (TextView) view.findViewById(R.id.tv_marker_info);
    	 textView.setVisibility(View.GONE);
    	 ImageView imageView = (ImageView) view.findViewById(R.id.iv_marker_icon);
    	 imageView.setImageResource(id);
    	 
    	 markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, view)));
    }
    
    //marker icon used when choosing a tip location
    private void setUpMapChooseTipLocation(GoogleMap map, MarkerOptions markerOptions, String title,int id) {
    	 // Same as setUpMap but uses the choose_location_marker_option layout.
    	 LayoutInflater inflater = LayoutInflater.from(this);
    	 View view = inflater.inflate(R.layout.choose_location_marker_option, null);
    	 TextView textView = (TextView) view.findViewById(R.id.tv_marker_info);
    	 textView.setVisibility(View.GONE);
    	 ImageView imageView = (ImageView) view.findViewById(R.id.iv_marker_icon);
    	 imageView.setImageResource(id);
    	 
    	 markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, view)));
    }
    // Convert a view to bitmap
	public Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// The inflated view has no parent, so it is measured and laid out by hand before its
		// drawing cache is read. On a fresh view the measured sizes are 0, and a spec of 0 is
		// MeasureSpec.UNSPECIFIED, which lets the layout take its natural size.
		view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view
				.getMeasuredHeight()));
		view.measure(view.getMeasuredWidth(), view
				.getMeasuredHeight());
		view.layout(0, 0, view.getMeasuredWidth(),
				view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		Log.i("jdoe", "bitmap="+view.getMeasuredWidth()+"h="+view.getMeasuredHeight());
		return bitmap;
	}
    
    /**
     * Redraws the marker and may start a lookup. Exceptions, including those raised while
     * googleMap or markerOptions is still null, are caught by the catch-all at the end.
     */
    public void animateLatLng()
    {

    	try{
    		
    		// Choose mode with no marker placed yet: the marker goes at selectLatLng, which is
    		// already in map coordinates and is not converted. A lookup starts regardless of
    		// hasGetAddress.
    		if(isChooseTipLocation){
    			if(!isAddMark && selectLatLng !=null){
					isAddMark = true;
    				googleMap.clear();
    				markerOptions.draggable(false);
					LatLng latLng = selectLatLng;
					markerOptions.position(latLng);
					setUpMapChooseTipLocation(googleMap, markerOptions,"", R.mipmap.tip_location_marker_icon);
					googleMap.addMarker(markerOptions);
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
					googleMap.animateCamera(update);
					hasGetAddress = true;
					GetAddressTask getAddressTask = new GetAddressTask(LocationActivity.this);
					getAddressTask.execute(latLng);
					return;
				}
    		
    		
			// Choose mode with nothing selected: the converted current fix becomes the selection,
			// and the marker is placed there once.
			if(!isAddMark && currentlocation !=null){
    			googleMap.clear();
				markerOptions.draggable(false);
				isAddMark = true;//mark flag
				List<Double> list = WGSToGCJ.transform(currentlocation.latitude, currentlocation.longitude);
				double latitude = list.get(0);
				double longitude = list.get(1);
				LatLng googleLocation = new LatLng(latitude,longitude);
				selectLatLng = googleLocation;
				markerOptions.position(googleLocation);
				setUpMapChooseTipLocation(googleMap, markerOptions,"", R.mipmap.tip_location_marker_icon);//choose tip location google marker
				googleMap.addMarker(markerOptions);
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(googleLocation, 15);
				googleMap.animateCamera(update);
				// A latitude of exactly 0 skips the lookup. Otherwise a lookup runs only for the
				// first fix.
				if(currentlocation.latitude==0){
				}else if(!hasGetAddress){
				hasGetAddress = true;
				GetAddressTask getAddressTask = new GetAddressTask(LocationActivity.this);
				getAddressTask.execute(googleLocation);
				}
			}
				
    		}else{
    		// Normal mode ignores isAddMark and moves the red marker on every call, which means
    		// every changed fix.
    		if(currentlocation !=null){
    			googleMap.clear();
				markerOptions.draggable(false);
				List<Double> list = WGSToGCJ.transform(currentlocation.latitude, currentlocation.longitude);
				double latitude = list.get(0);
				double longitude = list.get(1);
				LatLng googleLocation = new LatLng(latitude,longitude);
				markerOptions.position(googleLocation);
				setUpMap(googleMap, markerOptions,"", R.mipmap.red_marker);
				googleMap.addMarker(markerOptions);
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(googleLocation, 15);
				googleMap.animateCamera(update);
				if(currentlocation.latitude==0){
				}else if(!hasGetAddress){
				hasGetAddress = true;
				GetAddressTask getAddressTask = new GetAddressTask(LocationActivity.this);
				getAddressTask.execute(googleLocation);
				}
    		}
    		}
    	}catch(Exception e){
    		
    	}
    }
   
	/**
	 * Ranks a new fix against the current one. Example: a fix 40 s newer returns true. A fix 10 s
	 * newer with accuracy 50 against 30 gives accuracyDelta 20, which is less accurate but not
	 * beyond 200, so it returns true only if both fixes come from the same provider.
	 */
	protected boolean isBetterLocation(Location location,
			Location currentLocation) {
		if (currentLocation == null) {
			// A new location is always better than no location
			return true;
		}
		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
		boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
		boolean isNewer = timeDelta > 0;
		// If it's been more than the check interval since the current location, use the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than the check interval older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}
		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentLocation.getProvider());
		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}
		return false;
	}
    
    /**
     * Compares provider names, treating two nulls as equal.
     */
    private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
		return provider2 == null;
		}
		return provider1.equals(provider2);
		}
	
	private void log(String msg) {
		Log.i("rsmith", msg);
	}
	
	/**
	 * Volatile so that the polling thread sees the write made on the main thread. It is true from
	 * onCreate until an exit path clears it.
	 */
	volatile boolean isInactivity = false;

	/**
	 * Each exit path clears ChatActivity.isNeedFinished and isInactivity and calls initGPSService
	 * before finishing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_common_left:
			initGPSService();
			ChatActivity.isNeedFinished = false;
			isInactivity = false;		
			finish();
			break;
		case R.id.tv_send:
			// Choose mode needs a selection. If no addresses were found, a dialog asks before
			// returning the point with the current getMyAddress value.
			if(isChooseTipLocation){//return the chosen point
				if(selectLatLng == null){
					Toast.makeText(this, R.string.notice_str150, Toast.LENGTH_SHORT).show();
					return;
				}else if(getAddresses == null || getAddresses.size() == 0){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setCommentStr(R.string.LocationActivity_str2);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							
							// selectLatLng is already in map coordinates, so it is returned
							// without conversion.
							double destLatitude = selectLatLng.latitude;
							double destLontitude = selectLatLng.longitude;
								String getMyAddressStr = getMyAddress;
								intent.putExtra("latitude", destLatitude);
								intent.putExtra("longitude", destLontitude);
								intent.putExtra("address", getMyAddressStr);
								MyLog.write("LocationSend2 noaddress", "destLatitude="+destLatitude+"destLontitude="+destLontitude);
								initGPSService();
								setResult(RESULT_OK, intent);
								ChatActivity.isNeedFinished = false;
								isInactivity = false;		
								finish();
						}
					});
					builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});;
					builder.create().show();
					return;
				}
				
				Intent intent = new Intent();
				
				if(selectLatLng == null){
					Toast.makeText(this, R.string.notice_str150, Toast.LENGTH_SHORT).show();
					return;
				}
				double destLatitude = selectLatLng.latitude;
				double destLontitude = selectLatLng.longitude;
				MyLog.write("LocationSend2", "destLatitude="+destLatitude+"destLontitude="+destLontitude);
					intent.putExtra("latitude", destLatitude);
					intent.putExtra("longitude", destLontitude);
					intent.putExtra("address", getMyAddress);
					initGPSService();
					setResult(RESULT_OK, intent);
					ChatActivity.isNeedFinished = false;
					isInactivity = false;		
					finish();
				return;
			}else if (!isGPSEnable(this))// non-location condition
			{
				gpsDialog.show();
				return;
			}
			// A fix at exactly (0, 0) is treated as no fix.
			if(currentlocation == null || (currentlocation.latitude==0 && currentlocation.longitude==0)){
				Toast.makeText(this, R.string.notice_str150, Toast.LENGTH_SHORT).show();
				return;
			}else if(getAddresses == null || getAddresses.size() == 0){
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setCommentStr(R.string.LocationActivity_str2);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						
						// The dialog may be confirmed some time later, so the fix is checked again
						// before it is converted.
						if(currentlocation !=null){
							List<Double> list = WGSToGCJ.transform(currentlocation.latitude, currentlocation.longitude);
							double destLatitude = list.get(0);
							double destLontitude = list.get(1);
							String getMyAddressStr = getMyAddress;
							intent.putExtra("latitude", destLatitude);
							intent.putExtra("longitude", destLontitude);
							intent.putExtra("address", getMyAddressStr);
							MyLog.write("LocationSend2 noaddress", "destLatitude="+destLatitude+"destLontitude="+destLontitude);
							initGPSService();
							setResult(RESULT_OK, intent);
							ChatActivity.isNeedFinished = false;
							isInactivity = false;		
							finish();
						}else{
							Toast.makeText(LocationActivity.this, R.string.notice_str150, Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});;
				builder.create().show();
				return;
			}
			
			Intent intent = new Intent();
			
			if(currentlocation == null){
				Toast.makeText(this, R.string.notice_str150, Toast.LENGTH_SHORT).show();
				return;
			}
			// Normal mode returns the converted coordinates, unlike choose mode, which returns
			// selectLatLng as is.
			List<Double> list = WGSToGCJ.transform(currentlocation.latitude, currentlocation.longitude);
			double destLatitude = list.get(0);
			double destLontitude = list.get(1);
			MyLog.write("LocationSend2", "destLatitude="+destLatitude+"destLontitude="+destLontitude);
				intent.putExtra("latitude", destLatitude);
				intent.putExtra("longitude", destLontitude);
				intent.putExtra("address", getMyAddress);
				initGPSService();
				setResult(RESULT_OK, intent);
				ChatActivity.isNeedFinished = false;
				isInactivity = false;		
				finish();
				break;
			
		case R.id.back_btn:
			initGPSService();
			ChatActivity.isNeedFinished = false;
			isInactivity = false;		
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the AsyncTask's background thread. It picks a position, starts two lookups in
	 * parallel on the executor, waits up to 8 s, and returns the service strings first, followed
	 * by the filtered Geocoder addresses.
	 */
	private List<Address> getAddressByGeocoder(final int seq){
		List<Address> list = null;
		final Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
		try {
			double longitude;
			double latitude;
			
			// Choose mode prefers selectLatLng. With neither a selection nor a fix, the position
			// is (0, 0).
			if(isChooseTipLocation){
				if(selectLatLng !=null){
					latitude = selectLatLng.latitude;
					longitude = selectLatLng.longitude;
				}else if(currentlocation == null){
					latitude = 0;
					longitude = 0;
				}else{
					List<Double> geocodePosition = WGSToGCJ.transform(currentlocation.latitude,currentlocation.longitude);
					latitude = geocodePosition.get(0);
					longitude = geocodePosition.get(1);
				}
			}else{
			if(currentlocation == null){
				latitude = 0;
				longitude = 0;
			}else{
				List<Double> list2 = WGSToGCJ.transform(currentlocation.latitude,currentlocation.longitude);
				latitude = list2.get(0);
				longitude = list2.get(1);
			}}
			
			Log.i("Location", "Location parse latitude:"+latitude+"longitude:"+ longitude);
			
			// Degree takes longitude first, which matches the later reads of getX as longitude and
			// getY as latitude.
			Degree griddY = new Degree(longitude, latitude);
			// Extra points from LocationAddressScaner.GetDegreeCoordinates with 10; each is
			// reverse-geocoded separately.
			Degree[] arrays = LocationAddressScaner.GetDegreeCoordinates(griddY,10);
			List<Address>  list2 = new ArrayList<Address>();
			
			final GoogleMpaAddressReq addressReq = new GoogleMpaAddressReq();
			final double circlelatitude = latitude;
			final double circlelontitude = longitude;
			final String language = Locale.getDefault().getLanguage();
			// Keys are sorted and unique, so duplicate service strings collapse. Only the keys are
			// used.
			final TreeMap<String, String> foundAddressStrs = new TreeMap<String, String>();
			// Each worker adds one entry when it ends, even after a failure, so a size of 2 means
			// both are done.
			final List<String> finishedTasks = Collections.synchronizedList(new ArrayList<String>());
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						// First worker: the address service query, with its results merged under
						// the map's lock.
						TreeMap<String, String> localPostHttps = addressReq.initLocalPostHttps(circlelatitude, circlelontitude, language);
						synchronized (foundAddressStrs) { foundAddressStrs.putAll(localPostHttps); }
					} catch (Exception e2) {
					}
					try {
						finishedTasks.add("");
					} catch (Exception e) {
					}
				}
			});
			Log.i("jdoe","getAddress0");
			final List<Address>  foundGeoAddressList = Collections.synchronizedList(new ArrayList<Address>());
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				
				@Override
				public void run() {
					// Second worker: up to 5 Geocoder results at selectLatLng, or at
					// currentlocation when nothing is selected, followed by the extra points.
					LatLng latLng = selectLatLng;
					try{
						if(latLng !=null){
							List<Address> list = geoCoder.getFromLocation(
									selectLatLng.latitude, selectLatLng.longitude, 5);
							foundGeoAddressList.addAll(list);
						}else{
							List<Address> list = geoCoder.getFromLocation(
									currentlocation.latitude, currentlocation.longitude, 5);
							foundGeoAddressList.addAll(list);
						}
					}catch(Exception e){
						
					}
						if (arrays != null) {
							MyLog.write("Location", "arrays size:"+arrays.length);
							for (int j = 0; j < arrays.length; j++) {
								try{
								double latitude = arrays[j].getY();
								double longitude = arrays[j].getX();
								List<Address> listAddress = new ArrayList<Address>();
								// A failed query leaves an empty list, so the remaining points are
								// still tried.
								try{
									listAddress = geoCoder.getFromLocation(latitude, longitude, 5);
								}catch(Exception e){
									
								}
								foundGeoAddressList.addAll(listAddress);
								}catch(Exception e){
									
								}
							}
						}
						try {
							finishedTasks.add("");
						} catch (Exception e) {
						}
				}
			});
			
			
			//wait for both lookups, at most 8 seconds, unless a newer request has started
			int countWait = 0;
			// Polls every 100 ms for at most 80 rounds, which is 8 s. It exits early when both
			// workers finish or a newer GetAddressTask has changed addressReqSeq. Workers still
			// running afterwards can add results, but those are not read.
			while(finishedTasks.size()<2 && seq==addressReqSeq && countWait<80){
				countWait++;
				Thread.sleep(100);
			}
			TreeMap<String, String> addressStrs;
			// Snapshots are taken under the same locks the workers write with.
			synchronized (foundAddressStrs) { addressStrs = new TreeMap<String, String>(foundAddressStrs); }
			List<Address> geoAddressList;
			synchronized (foundGeoAddressList) { geoAddressList = new ArrayList<Address>(foundGeoAddressList); }
			
			Iterator<String> iterator = addressStrs.keySet().iterator();
			while (iterator.hasNext()) {
				String next = iterator.next();
				Address address2 = new Address(null);
				address2.setAddressLine(0, next);
				list2.add(address2);
			}
				
			try{
			//remove duplicate element
			HashMap<String,String> temp = new HashMap<String,String>(); 
			for(int i = 0; i < geoAddressList.size() ; i ++){ 
				Address address3 = geoAddressList.get(i);
				String addressStr = "";
				try {
				String addressLine2 = address3.getAddressLine(0);
				if (addressLine2 == null) {
					addressLine2 = "";
				}
				addressStr += addressLine2;
				} catch (Exception e1) {
				}
				try {
					String addressLine2 = address3.getAddressLine(1);
					if (addressLine2 == null) {
						addressLine2 = "";
					}
					if (!addressStr.contains(addressLine2)) {
						addressStr += addressLine2;
					}
				} catch (Exception e1) {
				}
				try {
					String addressLine2 = address3.getAddressLine(2);
					if (addressLine2 == null) {
						addressLine2 = "";
					}
					if (!addressStr.contains(addressLine2)) {
						addressStr += addressLine2;
					}
				} catch (Exception e) {
				}
				if(addressStrs.get(addressStr) !=null){
					geoAddressList.remove(i);
					i--;
				}else{
					if(temp.get(addressStr)!=null){
						geoAddressList.remove(i);
						i--;
					}else{
						temp.put(addressStr,"");
					}
				}
		   }
		  
			//remove geocoder addresses already contained in the service results
			try{
			// Second pass, in three steps: drop entries whose joined lines appear inside a service
			// string, then entries with no street-level fields, then entries whose feature name is
			// only a region name.
			loop1:for(int i = 0; i < geoAddressList.size() ; i ++){
				Address address5 = geoAddressList.get(i);
				boolean isRemove = false;
			loop2:try{
				for(int k = 0;k < list2.size(); k++){
					Address address6 = list2.get(k);
					String addressStr = "";
					addressStr = address5.getAddressLine(0);
							if(address5.getAddressLine(1) !=null){
								addressStr += address5.getAddressLine(1);
							}
							if(address5.getAddressLine(2) !=null){
								addressStr += address5.getAddressLine(2);
							}
					String addressLine = address6.getAddressLine(0);
					if(addressStr !=null && addressLine.contains(addressStr)){
						geoAddressList.remove(i);
						i--;
						isRemove = true;
						break loop2;
					}
				}
			}catch(Exception e){
				
			}
				if(isRemove){
					continue loop1;
				}
				
				//drop addresses without any street-level detail
				MyLog.write("jdoe", "getThoroughfare="+address5.getThoroughfare()+"getSubThoroughfare="+address5.getSubThoroughfare()+"address.getPremises()="+
						address5.getPremises()+"getFeatureName="+address5.getFeatureName()+"street="+address5.getAddressLine(0));
				// Dropped when thoroughfare, sub-thoroughfare, premises and feature name are all
				// null.
				if(address5.getThoroughfare() == null && address5.getSubThoroughfare() == null && address5.getPremises() == null && address5.getFeatureName() == null){
					MyLog.write("Location", "remove address:"+address5.getAddressLine(0)+address5.getAddressLine(1)+address5.getAddressLine(2)+"getPremises="+
							address5.getPremises()+"getLocality="+address5.getLocality()+"local="+address5.getLocale());
					geoAddressList.remove(i);
					i--;
					continue loop1;
				}
						
				//drop addresses whose feature name is only a region name
				if(address5.getFeatureName() !=null){
					try{
					String featrueName = address5.getFeatureName();
					String countryName = address5.getCountryName();
					String adminName = address5.getAdminArea();
					String subAdminArea = address5.getSubAdminArea();
					String subLocality = address5.getSubLocality();
					String locality = address5.getLocality();
					if(countryName != null && featrueName.trim().equals(countryName.trim())){
						MyLog.write("Location", "remove address1:"+address5.getAddressLine(0)+address5.getAddressLine(1)+address5.getAddressLine(2)+"getPremises="+
								address5.getPremises()+"getLocality="+address5.getLocality()+"local="+address5.getLocale());
						geoAddressList.remove(i);
						i--;
						continue loop1;
					}else if(adminName != null && featrueName.trim().equals(adminName.trim())){
						MyLog.write("Location", "remove address2:"+address5.getAddressLine(0)+address5.getAddressLine(1)+address5.getAddressLine(2)+"getPremises="+
								address5.getPremises()+"getLocality="+address5.getLocality()+"local="+address5.getLocale());
						geoAddressList.remove(i);
						i--;
						continue loop1;
					}else if(subAdminArea != null && featrueName.trim().equals(subAdminArea.trim())){
						MyLog.write("Location", "remove address3:"+address5.getAddressLine(0)+address5.getAddressLine(1)+address5.getAddressLine(2)+"getPremises="+
								address5.getPremises()+"getLocality="+address5.getLocality()+"local="+address5.getLocale());
						geoAddressList.remove(i);
						i--;
						continue loop1;
					}else if(subLocality != null && featrueName.trim().equals(subLocality.trim())){
						MyLog.write("Location", "remove address4:"+address5.getAddressLine(0)+address5.getAddressLine(1)+address5.getAddressLine(2)+"getPremises="+
								address5.getPremises()+"getLocality="+address5.getLocality()+"local="+address5.getLocale());
						geoAddressList.remove(i);
						i--;
						continue loop1;
					}else if(locality != null && featrueName.trim().equals(locality.trim())){
						MyLog.write("Location", "remove address5:"+address5.getAddressLine(0)+address5.getAddressLine(1)+address5.getAddressLine(2)+"getPremises="+
								address5.getPremises()+"getLocality="+address5.getLocality()+"local="+address5.getLocale());
						geoAddressList.remove(i);
						i--;
						continue loop1;
					}
					}catch(Exception e){
						
					}
				}
			}
			}catch(Exception e){
				
				}
		
			//geocoder addresses go after the service results
			list2.addAll(geoAddressList);
			
			Log.i("jdoe","getAddress4");
			}catch(Exception e){
				
			}
			list = list2;
			MyLog.write("Location", "list size:"+list.size());
		} catch (Exception e) {
			Log.i("Location", "Location error:"+e.toString());
		list = new ArrayList<Address>();
		}
		return list;
	}
	
	
	/**
	 * Created and executed on the main thread. The constructor claims a new sequence number, which
	 * makes every earlier task stale.
	 */
	private class GetAddressTask extends AsyncTask<LatLng, Void, List<Address>>{
		Context mContext;
		
		int seq = 0;//id of this address request
		public GetAddressTask(Context context) {
			super();
			
			addressReqSeq++;
			seq = addressReqSeq;
			
			mContext = context;
		}

		@Override
		protected void onPostExecute(List<Address> result) {
			
			//ignore results of superseded requests
			if(seq != addressReqSeq){
				return;
			}
			
			// The list is refilled in place, and message 1 then rebuilds the adapter over it.
			getAddresses.clear();
			getAddresses.addAll(result);
			isLoadingAddress = false;
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected List<Address> doInBackground(LatLng... params) {
			// Set on the background thread and cleared in onPostExecute.
			isLoadingAddress = true;
			return getAddressByGeocoder(seq);
		}
		
	}
	
	
	//check google play service if is available
	boolean checkGooglePlayServicesAvailable() {
		// Only user-recoverable error statuses count as unavailable; success and non-recoverable
		// statuses return true.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
			return false;
		}
		return true;
	}
	
	public boolean isGPSEnable(Context context) {
		// Reads the allowed-providers setting string. Any value containing "gps" counts as
		// enabled, and null counts as disabled.
		String str = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		Log.i("GPS", str + "");
		if (str != null) {
			return str.contains("gps");
		} else {
			return false;
		}
	}
	
	//return to this activity when the location settings screen is closed
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // On return from the settings screen, it prompts again if GPS is still off and redraws
	    // from the current fix.
	    if(requestCode==REQUEST_SET_GPS){
	    	if (!isGPSEnable(this))// non-location condition
			{
				gpsDialog.show();
			}
	    	if(currentlocation !=null){
	    		animateLatLng();
	    	}
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Same cleanup as the back button. An exception from initGPSService is logged so that it
	 * cannot block leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		 try {
			 initGPSService();
		} catch (Exception e) {
			MyLog.write("jdoe", "LocationActivity remove listner error="+e.toString());
		}
		ChatActivity.isNeedFinished = false;
		isInactivity = false;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops the polling loop even when the screen closes by a path that skipped the click
		// handlers.
		isInactivity = false;
		super.onDestroy();
	}
	
/**
 * Searches MainActivity.panicMaps for a Panic whose getUserId equals Constants.shortNum and stops
 * at the first match.
 */
public void initGPSService(){
		
		boolean isNeedOpenGPSService = false;
		
		 for(String groupId : MainActivity.panicMaps.keySet()) {
		   ConcurrentHashMap<String, Panic> concurrentHashMap = MainActivity.panicMaps.get(groupId);
		    for (String panicAccount : concurrentHashMap.keySet()) {
			 if(concurrentHashMap.get(panicAccount).getUserId() == Constants.shortNum){
		      isNeedOpenGPSService =true;
		      break;
		     }
		    }
		    
		    if(isNeedOpenGPSService){
		     break;
		    }
		 }
		//stop the GPS service unless this user has a panic in some group, or when offline
		if(!isNeedOpenGPSService || Constants.isOffline){
				stopService(new Intent(LocationActivity.this, GPSService.class));
			MyLog.write("jdoe", "Mainactivity stopGPSService4");
		}
	}
}
