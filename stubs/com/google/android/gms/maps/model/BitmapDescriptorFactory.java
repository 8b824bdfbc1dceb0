/*
 * Stand-in for Google Maps' BitmapDescriptorFactory.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}
}
