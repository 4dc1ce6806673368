// Stand-in for Google Maps Android API (a map renderer, not rebuilt): a marker icon, by its drawable id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
