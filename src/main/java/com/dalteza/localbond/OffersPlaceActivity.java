/*
 * Shows the details of one place, named by the "placeid" intent extra, using a single Volley GET
 * request for JSON made when the screen opens. The reply's "result" object fills the name,
 * address, phone and website views, and tapping the phone number opens the dialer. When the phone
 * or website is absent, that value and its label are hidden. Without a network connection only a
 * toast is shown and no request is made.
 */
package com.dalteza.localbond;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.util.URLBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class OffersPlaceActivity extends BaseActivity {

	private TextView phone, website, name, addressLbl, phoneLbl, websiteLbl;
	private String placeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_place);
		initLayout();
	}

	private void initLayout() {
		initActionBar();
		enableHomeButton();
		// Shows the launching intent's "title" extra as a toast while the details load.
		showToast(getIntent().getStringExtra("title"));
		websiteLbl = (TextView) findViewById(R.id.websiteLbl);
		addressLbl = (TextView) findViewById(R.id.address);
		phoneLbl = (TextView) findViewById(R.id.phoneLbl);
		name = (TextView) findViewById(R.id.name);
		website = (TextView) findViewById(R.id.website);
		phone = (TextView) findViewById(R.id.phone);

		placeId = getIntent().getStringExtra("placeid");

		fetchPlaceDetails();

	}

	private void fetchPlaceDetails() {

		// The progress dialog is shown only when a request is queued; both the success and error
		// callbacks hide it.
		if (haveNetworkConnection()) {
			showProgressDialog();

			JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
					URLBuilder.getPlaceDetailsURL(placeId), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							hideProgressDialog();
							// Name, address and phone share one try block. A missing name or
							// formatted_address also lands in this catch, which then hides the
							// phone row as well.
							try {
								name.setText(response.getJSONObject("result")
										.getString("name"));
								addressLbl.setText(response
										.getJSONObject("result").getString(
												"formatted_address"));

								phone.setText(response.getJSONObject("result")
										.getString("formatted_phone_number"));
								phone.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent callIntent = new Intent(
												Intent.ACTION_DIAL);
										// Builds a tel: URI from the displayed number, trimmed and
										// encoded. ACTION_DIAL opens the dialer with the number
										// filled in but does not place the call.
										callIntent.setData(Uri
												.parse("tel:"
														+ Uri.encode(phone
																.getText()
																.toString()
																.trim())));
										callIntent
												.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(callIntent);
									}
								});

							} catch (Exception e) {
								e.printStackTrace();
								phone.setText("Not Present");
								phone.setVisibility(View.GONE);
								phoneLbl.setVisibility(View.GONE);
							}

							// The website has its own try block, so its absence leaves the fields
							// above untouched.
							try {
								website.setText(response.getJSONObject("result")
										.getString("website"));

							} catch (JSONException e) {
								e.printStackTrace();
								website.setText("Not Present");
								website.setVisibility(View.GONE);
								websiteLbl.setVisibility(View.GONE);
							}
						}
					}, new Response.ErrorListener() {
						// On a failed request the views keep their layout defaults; the error is
						// only logged.
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("volley", "Error: " + error.getMessage());

							hideProgressDialog();
						}
					});

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonReq);
		} else {

			showToast(getString(R.string.network_not_available));
		}

	}

}
