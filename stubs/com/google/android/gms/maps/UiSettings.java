/*
 * Stand-in for Google Maps' UiSettings: the map controls a GoogleMap shows. Kept in memory.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean tiltGesturesEnabled = true;
	private boolean compassEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean zoomControlsEnabled = true;

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
