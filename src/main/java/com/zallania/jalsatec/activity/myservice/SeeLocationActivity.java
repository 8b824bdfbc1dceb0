/*
 * Shows one shared location on a Google map. onCreate reads the address, sender name and
 * coordinates from the launching Intent. initView then either requests the map asynchronously or,
 * when Play services report a user-recoverable error, shows a blocking dialog that closes the
 * screen. Once the map is ready, the callback stores it in googleMap, configures it and calls
 * animateLatLng. animateLatLng clears the map, adds one marker whose icon is a bitmap rendered by
 * setUpMap and createDrawableFromView, and zooms the camera onto it; markerOptions, latitude and
 * longitude must all be set before it runs.
 */
package com.zallania.jalsatec.activity.myservice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Gps;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.WGSToGCJ;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SeeLocationActivity extends BaseFragmentActivity implements
	View.OnClickListener {
	private ImageView img_back;
	private GoogleMap googleMap;
	private MarkerOptions markerOptions;
	private boolean googlePlayServiceAvaiable = false;
	TextView tv_location_info;
	double latitude;
	double longitude;
	private LinearLayout lay;

	/**
	 * Optional display text from the "address" extra; a null or empty value hides the info line in
	 * initView.
	 */
	String getAddress = "";
	/**
	 * Becomes the marker label; onCreate replaces a missing extra with "" so setUpMap can call
	 * equals on it without a null check.
	 */
	String senderName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		setContentView(R.layout.activity_seelocation);
		getAddress = getIntent().getStringExtra("address");
		senderName=getIntent().getStringExtra("senderName");
		
		if (senderName==null) {
			senderName="";
		}
		// initView must run before initListeners, because initHeadView inside it assigns img_back,
		// which initListeners dereferences.
		initView();
		initVariable();
		initListeners();

		setVolumeControlStream(AudioManager.STREAM_MUSIC); // The phone key
															// volume control
															// music volume
	}

	private void initMapView(GoogleMap map) {
	}
	
	/**
	 * Builds the marker icon from the red_marker_option layout: an empty title hides the label
	 * view so only the icon is rendered, otherwise the label text is set and shown, and iconid
	 * fills the image view.
	 */
	private void setUpMap(GoogleMap googleMap,MarkerOptions markerOptions, String title,int iconid) {
		
			View view = LayoutInflater.from(this).inflate(
					R.layout.red_marker_option, null);
			TextView tv_marker_info=(TextView) view.findViewById(R.id.tv_marker_info);
			ImageView iv_marker_icon=(ImageView) view.findViewById(R.id.iv_marker_icon);
			
			if (title.equals("")) {
				tv_marker_info.setText("");
				tv_marker_info.setVisibility(View.GONE);
			}else {
				tv_marker_info.setText(title);
				tv_marker_info.setVisibility(View.VISIBLE);
			}
			iv_marker_icon.setImageResource(iconid);
			
			// Anchor (0.02, 1.0) pins the bottom edge of the bitmap, almost at its left corner, to
			// the coordinate, so the image extends up and to the right of the point.
			markerOptions.anchor(0.02f, 1.0f);
			
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, view)));
			
		}

		/**
		 * The inflated view has never been measured, so getMeasuredWidth and getMeasuredHeight
		 * return 0 at first; measure(0, 0) passes UNSPECIFIED specs of size 0, letting the view
		 * take its natural size, which layout then uses.
		 */
		public Bitmap createDrawableFromView(Context context, View mview) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			mview.setLayoutParams(new ViewGroup.LayoutParams(mview.getMeasuredWidth(), mview.getMeasuredHeight()));
			mview.measure(mview.getMeasuredWidth(), mview.getMeasuredHeight());
			mview.layout(0, 0, mview.getMeasuredWidth(), mview.getMeasuredHeight());
			mview.setDrawingCacheEnabled(true);
			// createBitmap makes a separate bitmap from the cache before caching is switched off
			// and the cache dropped on the next line.
			Bitmap bitmap = Bitmap.createBitmap(mview.getDrawingCache());

			mview.setDrawingCacheEnabled(false);

			Log.i("mapdev", "bitmap=" + mview.getMeasuredWidth() + "h="
					+ mview.getMeasuredHeight());
			return bitmap;
		}

	private void initView() {
		initHeadView();
		tv_location_info = (TextView) findViewById(R.id.tv_location_info);
		if (getAddress == null || getAddress.equals("")) {
			tv_location_info.setVisibility(View.GONE);
		} else {
			tv_location_info.setVisibility(View.VISIBLE);
			tv_location_info.setText(getAddress);
		}
		lay = (LinearLayout) findViewById(R.id.lay);
		// Only user-recoverable errors count as unavailable (see
		// checkGooglePlayServicesAvailable); in that case the map is skipped, lay is shown and a
		// dialog ends the screen.
		googlePlayServiceAvaiable = checkGooglePlayServicesAvailable();
		if (googlePlayServiceAvaiable) {
		    lay.setVisibility(View.GONE);
			 SupportMapFragment  mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
					R.id.map);
			if (mapFragment != null) {
				// All map setup, including reading the coordinates, happens in this callback once
				// the map exists.
				mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        googleMap = map;
                        if (googleMap != null) {
                            initMapView(googleMap);

                            if (googleMap != null) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                                UiSettings setting = googleMap.getUiSettings();
                                setting.setTiltGesturesEnabled(false);
                                setting.setCompassEnabled(true);

                                markerOptions = new MarkerOptions();
                                Intent intent = getIntent();

                                // Missing extras default to 0.0, so absent coordinates put the
                                // marker at latitude 0, longitude 0.
                                latitude = intent.getDoubleExtra("latitude", 0.0);
                                longitude = intent.getDoubleExtra("longitude", 0.0);

                                animateLatLng();
                            }
                        }

                    }
                });

			}
			
		} else {
			lay.setVisibility(View.VISIBLE);
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
					SeeLocationActivity.this);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ChatActivity.isNeedFinished = false;
							finish();
						}
					});
			builder.setNegtiveInVisiable(true);
			builder.setCommentStr(R.string.notice_str138);
			builder.setTitle(R.string.dialog_title);

			MyMessageDialog mdialog = builder.create();
			// Not cancelable, so OK is the only way to dismiss it, and OK also finishes the
			// screen.
			mdialog.setCancelable(false);
			mdialog.show();
		}
	}
	
	private void initHeadView() {
		img_back = (ImageView) findViewById(R.id.back_btn);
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

	private void initVariable() {
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText("Location");

		// Repeats the onMapReady setup, but only if googleMap has already been assigned; otherwise
		// the callback registered in initView configures the map.
		if (googleMap != null) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			UiSettings setting = googleMap.getUiSettings();
			setting.setTiltGesturesEnabled(false);
			setting.setCompassEnabled(true);

			markerOptions = new MarkerOptions();
			Intent intent = getIntent();

			latitude = intent.getDoubleExtra("latitude", 0.0);
			longitude = intent.getDoubleExtra("longitude", 0.0);
			animateLatLng();
		}
	}

	private void initListeners() {
		img_back.setOnClickListener(this);
	}

	public void animateLatLng() {
		Log.i("markerdev", "animateLatLng");
		// clear removes any earlier marker, so each call leaves exactly one marker on the map.
		googleMap.clear();
		markerOptions.draggable(false);
		double destlatitude = this.latitude;
		double destlongitude = this.longitude;
		Log.i("mapdev", "destlatitude=" + destlatitude + "destlongitude="
				+ destlongitude);

		// Example: latitude 31.2 and longitude 121.5 place the marker there, and the camera
		// animates to that point at zoom level 15.
		LatLng lat = new LatLng(destlatitude, destlongitude);
		markerOptions.position(lat);
		
		setUpMap(googleMap, markerOptions, senderName, R.mipmap.red_marker);
		
		googleMap.addMarker(markerOptions);

		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(lat, 15.0f);
		googleMap.animateCamera(cu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// The flag is cleared on three exits: this back button, the system back key and the
			// dialog's OK.
			ChatActivity.isNeedFinished = false;
			finish();
			break;
		}
	}



	@Override
	public void onBackPressed() {
		ChatActivity.isNeedFinished = false;
		super.onBackPressed();
	}

	/**
	 * Converts the stored coordinates with WGSToGCJ.gcj_To_WGS, reverse-geocodes them for at most
	 * one result and joins its first three address lines with no separator; for example, lines
	 * "A", "B" and null give "AB". An empty result list or an IOException yields "".
	 */
	private String getAddressByGeocoder() {
		String address = "";
		Geocoder gc = new Geocoder(this, Locale.getDefault());
		List<Address> addresses;
		try {
			Gps gps = WGSToGCJ.gcj_To_WGS(latitude, longitude);
			Log.i("Location", "parse latitude:" + latitude + "longitude:"
					+ longitude + " gps=" + gps.getWgLat() + "," + gps.getWgLon());
			addresses = gc.getFromLocation(gps.getWgLat(), gps.getWgLon(), 1);
			Log.i("Location", "list size:" + addresses.size());
			if (addresses.size() == 0) {
				return address;
			}

			for (int i = 0; i < addresses.size(); i++) {
				Address address2 = addresses.get(i);
				// Each line is read in its own try block, so a failure on one line still keeps the
				// lines that were already joined.
				try {
					address = address2.getAddressLine(0);
					if (address == null) {
						address = "";
					}
				} catch (Exception e) {
				}
				try {
					String address1 = address2.getAddressLine(1);
					if (address1 == null) {
						address1 = "";
					}
					address = address + address1;
				} catch (Exception e) {
				}
				try {
					String address1 = address2.getAddressLine(2);
					if (address1 == null) {
						address1 = "";
					}
					address = address + address1;
				} catch (Exception e) {
				}
			}
		} catch (IOException e) {
			address = "";
		}

		return address;

	}
	
	/**
	 * Returns false only for errors the user can recover from; success and non-recoverable codes
	 * both return true.
	 */
	boolean checkGooglePlayServicesAvailable() {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            return false;
        } else {
            return true;
        }
    }
	
}
