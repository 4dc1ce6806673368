// Stand-in for Google Maps Android API (a map renderer, not rebuilt): a point on the map.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Kept as given, whereas the real LatLng clamps latitude to -90..90 and wraps longitude
		// into -180..180.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
