/*
 * Shows the details of one place, fetched as JSON from a URL built from the "placeid" argument.
 * onCreateView inflates the layout and caches its widgets. Each onResume then queues a Volley GET
 * on the shared AppController queue and shows a progress dialog until a response or error arrives.
 * The response handler fills name, address, phone, website and weekly hours, hides each label and
 * value pair whose key is absent, passes the "lat,lng" location to the hosting
 * DetailsPlaceActivity, and loads the first photo into the NetworkImageView.
 */
package com.dalteza.localbond;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.util.URLBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessPlacesFragment extends BaseFragment {

	private NetworkImageView networkView;
	private TextView timing, phone, name, address, website, timingLbl,
			phoneLbl, websiteLbl;
	/**
	 * Shared image loader from AppController, set in onCreateView and handed to the
	 * NetworkImageView once a photo URL is known.
	 */
	private ImageLoader imgLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.single_place, null);
		this.phone = (TextView) rootView.findViewById(R.id.phone);
		this.name = (TextView) rootView.findViewById(R.id.name);
		this.address = (TextView) rootView.findViewById(R.id.address);
		this.website = (TextView) rootView.findViewById(R.id.website);
		this.websiteLbl = (TextView) rootView.findViewById(R.id.websiteLbl);
		phoneLbl = (TextView) rootView.findViewById(R.id.phoneLbl);
		timingLbl = (TextView) rootView.findViewById(R.id.timingLbl);
		timing = (TextView) rootView.findViewById(R.id.timing);
		networkView = (NetworkImageView) rootView
				.findViewById(R.id.networkImageView);
		imgLoader = AppController.getInstance().getImageLoader();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the fragment fetches and redraws the place again.
		fetchPlaceDetails();
	}

	private void fetchPlaceDetails() {
		// With no connection, no request is queued and only a toast is shown.
		if (isDeviceConnected()) {
			showProgressDialog();
			JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
					URLBuilder.getPlaceDetailsURL(getArguments().getString(
							"placeid")), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideProgressDialog();
							JSONObject key;
							try {
								key = response.getJSONObject("result");
								JSONObject geometry = key.getJSONObject("geometry");
	                            JSONObject location = geometry.getJSONObject("location");
	                            // Joins the coordinates with a comma, so lat 12.97 and lng 77.59
	                            // give "12.97,77.59".
	                            String destination=location.getString("lat")+","+location.getString("lng");
	                            Log.e("","destination:"+location.getString("lat")+","+location.getString("lng"));
	                            // The response can arrive after the fragment has been detached,
	                            // hence the null check; the cast requires the host activity to be
	                            // a DetailsPlaceActivity.
	                            if (getActivity() != null) {
	                                ((DetailsPlaceActivity) getActivity()).updateMain(destination);
	                            }
								// formatted_address and name are read with getString, so if either
								// key is missing the JSONException skips every field after it.
								address.setText(key
										.getString("formatted_address"));
								name.setText(key.getString("name"));
								if (key.has("formatted_phone_number")) {
									phone.setText(key
											.getString("formatted_phone_number"));
									// The dialer receives the number as currently displayed,
									// trimmed and URI-encoded after "tel:".
									phone.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent callIntent = new Intent(
													Intent.ACTION_DIAL);
											callIntent.setData(Uri.parse("tel:"
													+ Uri.encode(phone
															.getText()
															.toString().trim())));
											callIntent
													.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(callIntent);
										}
									});
								} else {
									phoneLbl.setVisibility(View.GONE);
									phone.setVisibility(View.GONE);
								}
								if (key.has("website")) {
									website.setText(key.getString("website"));
								} else {
									websiteLbl.setVisibility(View.GONE);
									website.setVisibility(View.GONE);
								}
								if (key.has("opening_hours")) {
									JSONArray hours = key.getJSONObject(
											"opening_hours").getJSONArray(
											"weekday_text");

									// Each weekday_text entry is followed by a newline, so seven
									// entries give seven lines plus a trailing newline.
									String timings = "";
									for (int j = 0; j < hours.length(); j++) {
										timings += hours.getString(j) + "\n";
									}
									timing.setText(timings);
								} else {
									timingLbl.setVisibility(View.GONE);
									timing.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								// On any parse failure only the hours pair is hidden; fields
								// already filled keep their values.
								timingLbl.setVisibility(View.GONE);
								timing.setVisibility(View.GONE);
								e.printStackTrace();
							}
							// Parsed separately from the text fields, so a missing photos array
							// leaves the text intact; only the first photo's reference is used.
							try {
								String photoURL;
								photoURL = response.getJSONObject("result")
										.getJSONArray("photos")
										.getJSONObject(0).getString("photo_reference");
								// The reference is appended to the Places photo endpoint with a
								// maximum width of 400 pixels.
								String imgpath = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=400&photoreference="
										+ photoURL
										+ "&sensor=false&key=YOUR_API_KEY";
								networkView.setImageUrl(imgpath, imgLoader);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("volley", "Error: " + error.getMessage());
							// The dialog is dismissed on failure as well as on success.
							hideProgressDialog();
						}
					});

			// Adding request to volley request queue
			AppController.getInstance().addToRequestQueue(jsonReq);
		} else {
			displayToast(
					getString(R.string.network_not_available), true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;

		switch (item.getItemId()) {

		case android.R.id.home:

			// app icon in action bar clicked; go home
			Intent business = new Intent(getActivity(), MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity by removing the activities above it
			// instead of stacking a new copy.
			business.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(business);
			result = true;
			break;

		default:

			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
