/*
 * Lets the user claim a business by showing the title and address passed in the intent, loading
 * business categories into a spinner and sending the claim to the server. init fills the views,
 * wires the send button and starts a Volley GET whose reply goes to parseJsonCat, which builds the
 * ClaimAdapter. The send button checks the category, title and address, then runs
 * ClaimBusinessTask. That task calls the add-business URL on a background thread and, on success,
 * sets the "claim" preference. The home button only finishes the activity.
 */
package com.dalteza.localbond;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.adapterold.ClaimAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.map.ServiceHandler;
import com.dalteza.localbond.util.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimBusiness extends BaseActivity {

	private TextView phone1, email;
	private Spinner spinner2;
	/**
	 * Title, address and place id come from the launching intent; userid comes from preferences
	 * with "" as the default.
	 */
	private String addressvalue, title, placeid, userid;

	private ArrayList<String> list;
	private ProgressDialog pDialog;
	private Button send;
	/**
	 * Answers with the category feed that parseJsonCat reads.
	 */
	private String URL_send = "http://api.example/app/admin/v1/categories.php";
	private String android_id;
	private ClaimAdapter bazarlistviewdata;
	/**
	 * Backs the spinner; its first entry is the placeholder with id "0".
	 */
	private ArrayList<Category> categoriesList;

	private PreferenceManager prefManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claimbusiness);
		init();

	}

	private void init() {

		initActionBar();
		enableHomeButton();
		setActionTitle(getString(R.string.business_details));

		android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		prefManager = PreferenceManager.getInstance();
		userid = prefManager.getString("userid", "");

		placeid = getIntent().getStringExtra("placeid");
		title = getIntent().getStringExtra("title");
		addressvalue = getIntent().getStringExtra("address");
		categoriesList = new ArrayList<Category>();

		phone1 = (TextView) findViewById(R.id.phone1);
		email = (TextView) findViewById(R.id.email);

		spinner2 = (Spinner) findViewById(R.id.spinner2);
		// The email view shows the title and phone1 shows the address; these are the views the
		// send handler validates.
		email.setText(title);
		phone1.setText(addressvalue);

		send = (Button) findViewById(R.id.btn_send);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (haveNetworkConnection()) {
					String Email = email.getText().toString();
					String Phone = phone1.getText().toString();
					// An empty spinner, or a selected item whose string form is "0", counts as no
					// category chosen.
					if (spinner2.getSelectedItem() == null
							|| spinner2.getSelectedItem().toString().equals("0")) {
						Toast.makeText(getApplicationContext(),
								"Please Select Your Business Category",
								Toast.LENGTH_SHORT).show();
					} else {
						if (Email.equals("")) {
							Toast.makeText(getApplicationContext(),
									"Please Enter Business Title",
									Toast.LENGTH_SHORT).show();
						} else {
							if (Phone.equals("")) {
								Toast.makeText(getApplicationContext(),
										"Please Enter Business Address",
										Toast.LENGTH_SHORT).show();
							} else {

								// The order matters: doInBackground reads arg[0] as the category
								// id, arg[1] as the title and arg[2] as the address.
								String msg[] = {spinner2.getSelectedItem()
										.toString(), Email, Phone};

								new ClaimBusinessTask().execute(msg);
							}
						}
					}
				} else {
					showToast(getString(R.string.network_not_available));
				}
			}
		});

		// The category request runs once, from init; until it answers the spinner has no adapter,
		// so send asks for a category.
		if (haveNetworkConnection()) {
			// Creating volley request obj
			JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
					URL_send, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						parseJsonCat(response);
					}
				}

			},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("volley", "Error: " + error.getMessage());

						}
					});
			AppController.getInstance().addToRequestQueue(jsonReq);
		} else {
			showToast(getString(R.string.network_not_available));

		}
	}

	/**
	 * Parsing business category request
	 *
	 * @param response
	 */
	private void parseJsonCat(JSONObject response) {

		list = new ArrayList<>();
		try {
			JSONArray catArray = response.getJSONArray("feed");

			// The placeholder is added only after "feed" was read, so a reply without a feed
			// leaves the list empty.
			categoriesList.add(new Category("0", "Choose Your Business category",
					""));
			for (int i = 0; i < catArray.length(); i++) {

				JSONObject catObj = (JSONObject) catArray.get(i);

				categoriesList.add(new Category(catObj.getString("catid"),
						catObj.getString("category_name"),
						catObj.getString("category_keyword")));
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Built even after a JSONException, so the spinner shows whatever entries were parsed
		// before the failure.
		bazarlistviewdata = new ClaimAdapter(this, categoriesList);

		spinner2.setAdapter(bazarlistviewdata);

	}

	/**
	 * <p>Async task for send business details to the Server</p>
	 */
	private class ClaimBusinessTask extends AsyncTask<String, Void, Void> {

		/**
		 * Set in doInBackground and read in onPostExecute on the UI thread.
		 */
		private String message;
		boolean isClaimSent = false;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected Void doInBackground(String... arg) {
			try {

				ServiceHandler serviceClient = new ServiceHandler();
				// Only the business name and address pass through Uri.encode, so spaces and
				// reserved characters in them survive in the query; catid, placeid and userid are
				// appended unchanged.
				String URL_Business = "http://api.example/app/admin/v1/add_business.php?"
						+ "catid=" + arg[0] + "&"
						+ "business_name=" + Uri.encode(arg[1]) + "&"
						+ "address=" + Uri.encode(arg[2]) + "&"
						+ "placeid=" + placeid + "&"
						+ "userid=" + userid;

				String json = serviceClient.makeServiceCall(URL_Business,
						ServiceHandler.GET, null);

				// A null reply leaves isClaimSent false and message null.
				if (json != null) {

					JSONObject jsonObj = new JSONObject(json);
					boolean error = jsonObj.getBoolean("error");
					message = jsonObj.getString("message");
					// Only an error flag of false marks the claim as sent and stores the "claim"
					// preference; the server's message is shown in both cases.
					if (error == false) {
						prefManager.setPreference("claim", true);
						isClaimSent = true;
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgressDialog();
			if (isClaimSent) {
				Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
			} else {
				// A failed request or an unreadable reply leaves no message from the server.
				Toast.makeText(getBaseContext(), message != null ? message
						: "Claim not sent, please try again.", Toast.LENGTH_SHORT).show();

			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}


		return result;
	}


}
