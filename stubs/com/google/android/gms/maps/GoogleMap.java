/*
 * Stand-in for Google Maps' GoogleMap. The map is a renderer that is not here: this one draws
 * nothing and keeps its state (type, layers, markers, camera, listeners) in memory. The
 * my-location layer reads the last fix of Android's LocationManager.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean buildingsEnabled;
	private boolean trafficEnabled;
	private boolean indoorEnabled;
	private boolean myLocationEnabled;
	private LatLng cameraTarget;
	private float cameraZoom;
	private OnMapClickListener onMapClickListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

	GoogleMap(Context context) {
		this.context = context;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setBuildingsEnabled(boolean enabled) {
		buildingsEnabled = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setIndoorEnabled(boolean enabled) {
		indoorEnabled = enabled;
	}

	/** The my-location layer needs a location permission. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled
				&& context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		myLocationEnabled = enabled;
	}

	/** The last fix of LocationManager (GPS first, then network) while the layer is on, else null. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	public void clear() {
		markers.clear();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options.copy());
	}

	/** No animation to draw: the camera is at the target at once. */
	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}
}
