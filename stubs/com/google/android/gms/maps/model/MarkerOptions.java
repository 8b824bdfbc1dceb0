/*
 * Stand-in for Google Maps' MarkerOptions: position, icon, anchor and draggable flag of a marker
 * to add to a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f;
	private float anchorV = 1.0f;
	private boolean draggable;

	public MarkerOptions position(LatLng latlng) {
		position = latlng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** u, v: the point of the icon (fractions of its width and height) placed on the position. */
	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	/** A copy, so a map keeps the marker as added even when the caller reuses these options. */
	public MarkerOptions copy() {
		MarkerOptions m = new MarkerOptions();
		m.position = position;
		m.icon = icon;
		m.anchorU = anchorU;
		m.anchorV = anchorV;
		m.draggable = draggable;
		return m;
	}
}
