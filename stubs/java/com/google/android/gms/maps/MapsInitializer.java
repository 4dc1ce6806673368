// Stand-in for Google Maps Android API (a map renderer, not rebuilt): nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	public static int initialize(Context context) {
		return 0;
	}
}
