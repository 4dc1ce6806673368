// Stand-in for Google Maps Android API (a map renderer, not rebuilt): makes marker icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
