/*
 * Reads the place id, title, address and destination from the launching intent, then puts a
 * details fragment and an offers fragment into the layout, each given the same place id. The
 * details fragment later calls updateMain with the loaded coordinates, which replaces the
 * destination used by the directions item. The favorite item sends a Volley request whose status
 * is chosen by the fav extra, and the server's message is shown as a toast.
 */
package com.dalteza.localbond;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One place: its details (BusinessPlacesFragment) above its offers (PropertiesListFragment), with
 * directions to it and adding it to (or, when opened from the favorites, removing it from) the
 * user's favorites.
 */
public class DetailsPlaceActivity extends BaseActivity {

	private String placeId;
	private String title;
	private String address;
	private String destination;
	/**
	 * Comes from the fav extra and is fixed for the life of the screen; it picks both the menu
	 * title and the status that is sent.
	 */
	private boolean isFavorite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_place);

		placeId = getIntent().getStringExtra("placeid");
		title = getIntent().getStringExtra("title");
		address = getIntent().getStringExtra("address");
		destination = getIntent().getStringExtra("destination");
		isFavorite = getIntent().getBooleanExtra("fav", false);

		initActionBar();
		enableHomeButton();
		setActionTitle(title);

		// After recreation the fragment manager restores both fragments itself, so adding them
		// again would stack duplicates.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.placeDetails, withPlaceId(new BusinessPlacesFragment()))
					.add(R.id.placeOffers, withPlaceId(new PropertiesListFragment()))
					.commit();
		}
	}

	private Fragment withPlaceId(Fragment fragment) {
		// Both fragments read the id under the same "placeid" key that the intent used.
		Bundle args = new Bundle();
		args.putString("placeid", placeId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Called by BusinessPlacesFragment with the "lat,lng" of the loaded place, used for
	 * directions from then on.
	 */
	public void updateMain(String destination) {
		this.destination = destination;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.details, menu);
		if (isFavorite) {
			menu.findItem(R.id.action_favorite).setTitle(
					R.string.details_menu_remove_favorite);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_directions:
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?f=d&daddr=" + destination));
			startActivity(intent);
			break;
		case R.id.action_favorite:
			// Example: opened from the favorites (fav true), the item sends status 0 and removes
			// the place; otherwise it sends status 1 and adds it.
			manageFavorite(isFavorite ? 0 : 1);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Adds (status 1) or removes (status 0) this place among the user's favorites and shows the
	 * server's message.
	 */
	private void manageFavorite(int status) {
		if (haveNetworkConnection()) {
			showProgressDialog();
			String androidID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// With no stored id the user id is 0; a stored value that is not a number makes
			// Integer.parseInt throw NumberFormatException.
			int userId = Integer.parseInt(PreferenceManager.getInstance()
					.getString("userid", "0"));
			JsonObjectRequest jsonReq = new JsonObjectRequest(
					URLBuilder.getManageFavoriteURL(title, address, placeId,
							userId, androidID, status), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Volley calls both listeners on the main thread, so they can touch
							// the dialog and toasts directly; each listener hides the dialog.
							hideProgressDialog();
							try {
								showToast(response.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("volley", "Error: " + error.getMessage());
							hideProgressDialog();
						}
					});

			AppController.getInstance().addToRequestQueue(jsonReq);
		} else {
			showToast(getString(R.string.network_not_available));
		}
	}
}
