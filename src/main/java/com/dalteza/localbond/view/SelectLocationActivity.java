/*
 * Lets the user type a place name and saves its coordinates as the home location. onCreate wires
 * the save button to saveLocation and passes it the trimmed text. saveLocation refuses empty input
 * with a toast and asks the Geocoder for at most one match. Only on a match does it write the
 * three preferences and close the screen; otherwise it shows a not-found toast and the screen
 * stays open.
 */
package com.dalteza.localbond.view;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.dalteza.localbond.BaseActivity;
import com.dalteza.localbond.R;
import com.dalteza.localbond.util.PreferenceManager;

import java.io.IOException;
import java.util.List;

/**
 * Sets the home location by place name: the name is looked up with the Geocoder and its "lat" and
 * "lng" are stored with "isHomeLocationEnabled", which HomeFragment reads on its next resume.
 */
public class SelectLocationActivity extends BaseActivity {

	private EditText locationName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_location);
		initActionBar();
		enableHomeButton();
		setActionTitle(getString(R.string.select_location_title));

		locationName = (EditText) findViewById(R.id.locationName);
		findViewById(R.id.saveLocation).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveLocation(locationName.getText().toString().trim());
					}
				});
	}

	private void saveLocation(String name) {
		if (name.equals("")) {
			showToast(getString(R.string.select_location_empty));
			return;
		}
		List<Address> addresses = null;
		try {
			// An IOException leaves addresses null, and the next check treats that the same as no
			// match.
			addresses = new Geocoder(this).getFromLocationName(name, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (addresses == null || addresses.isEmpty()) {
			showToast(getString(R.string.select_location_not_found));
		} else {
			Address address = addresses.get(0);
			PreferenceManager prefManager = PreferenceManager.getInstance();
			// Coordinates are stored as strings because PreferenceManager has only string and
			// boolean setters; for example, a latitude of 17.385 is stored as "17.385".
			prefManager.setPreference("lat", String.valueOf(address.getLatitude()));
			prefManager.setPreference("lng", String.valueOf(address.getLongitude()));
			// The flag is written after both coordinates. Each setter commits synchronously, so
			// all three values are stored before finish runs.
			prefManager.setPreference("isHomeLocationEnabled", true);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up button closes the screen without saving anything.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
