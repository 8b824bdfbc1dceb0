/*
 * Stand-in for Google Play services' fused location provider. There is no Play services host
 * program here: it hands the request on to Android's LocationManager of the client's context
 * (GPS and network for high accuracy, network otherwise) and passes every fix to the listener on
 * the main thread. The updates stop when the client disconnects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderApi {

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		final LocationManager locationManager =
				(LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);

		final android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		long minTime = Math.max(request.interval, 0);
		for (String provider : providers) {
			if (locationManager.getAllProviders().contains(provider)) {
				locationManager.requestLocationUpdates(provider, minTime, 0, forward, Looper.getMainLooper());
			}
		}
		client.addOnDisconnect(new Runnable() {
			@Override
			public void run() {
				locationManager.removeUpdates(forward);
			}
		});
	}
}
