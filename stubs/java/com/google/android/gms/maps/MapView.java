// Stand-in for Google Maps Android API (a map renderer, not rebuilt): a plain view in a solid colour
// that holds one GoogleMap; no tiles are drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final GoogleMap map = new GoogleMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(170, 211, 223));
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	/**
	 * Never null here, while the real MapView could return null when no map was available.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
