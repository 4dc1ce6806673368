/*
 * Shows the current user's chat history as a list of businesses and opens a business's
 * conversations when a verified one is tapped. onCreate sets the layout, then initLayout reads the
 * stored user id, wires the click handler and starts fetchChatHistory. That request's Volley
 * callback fills categoriesList and calls buildChatHistory, which binds or updates the
 * ChatAdapter. Both the home button and the back key start MainActivity and finish this screen.
 */
package com.dalteza.localbond;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.adapterold.ChatAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.model.ValidationException;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Lists the businesses the user has chat history with.</p>
 */
public class ChatUserListActivity extends BaseActivity {

	/**
	 * Read from preferences with "" as the default, so it is empty when no user id is stored; it
	 * is the only argument of the history URL.
	 */
	private String userId;
	private ListView chatHistory;
	private TextView noItemsFound;

	/**
	 * Filled by the response callback, which appends one entry per feed element, and handed to the
	 * adapter by buildChatHistory.
	 */
	private ArrayList<PlaceDetails> categoriesList = new ArrayList<PlaceDetails>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offers_list);
		initLayout();
	}

	private void initLayout() {
		initActionBar();
		enableHomeButton();
		setActionTitle(getString(R.string.select_business));
		userId = PreferenceManager.getInstance().getString("userid", "");
		noItemsFound = (TextView) findViewById(R.id.noItemsFound);
		chatHistory = (ListView) findViewById(R.id.offerList);

		chatHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Items come from the ChatAdapter set in buildChatHistory, so each one is a
				// PlaceDetails.
				PlaceDetails details = (PlaceDetails) parent.getItemAtPosition(position);
				if (details.isVerified()) {
					Intent i = new Intent(ChatUserListActivity.this, ChatUsers.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("placeid", details.getPlaceId());
					i.putExtra("title", details.getName());
					PreferenceManager prefManager = PreferenceManager.getInstance();
					// Stores the name's first character upper-cased, e.g. "river cafe" gives "R";
					// substring(0, 1) needs a non-empty name.
					prefManager.setPreference("businessletter",
							details.getName().substring(0, 1).toUpperCase());
					i.putExtra("address", details.getVicinity());
					startActivity(i);
				} else {
					showToast("This Business Not Activated.");
				}
			}
		});

		fetchChatHistory();
	}

	private void fetchChatHistory() {
		// When offline only a toast is shown, and the list views stay as the layout left them.
		if (haveNetworkConnection()) {

			showProgressDialog();

			JsonObjectRequest jsonReq = new JsonObjectRequest(URLBuilder.getChatHistoryURL(userId),
					null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							hideProgressDialog();
							try {
								// An error reply shows the JSON text of its message object and
								// builds no list; if "message" is not an object, getJSONObject
								// throws and the JSONException branch below runs instead.
								if (response.getBoolean("error")) {
									showToast(response.getJSONObject("message").toString());

								} else {
									JSONArray data = response.getJSONArray("feed");
									for (int i = 0; i < data.length(); i++) {
										JSONObject details = data.getJSONObject(i);
										// The loop index serves as the id, and the reply's
										// business_name, address, status and placeid fill the
										// rest; a missing key throws JSONException and ends the
										// loop.
										PlaceDetails cat = new PlaceDetails(i, details.getString("business_name"),
												details.getString("address"), details.getInt("status"),
												details.getString("placeid"));
										categoriesList.add(cat);
									}
									buildChatHistory();
								}

							} catch (ValidationException ve) {
								// A ValidationException shows its message and skips
								// buildChatHistory, so entries added before it are not shown.
								showToast(ve.getMessage());
							} catch (JSONException e) {
								e.printStackTrace();
								// After a JSONException the list is still built from the elements
								// parsed before the failure, which shows the empty message when
								// there were none.
								buildChatHistory();
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d("Volley", "Error: " + error.getMessage());
					// A network error only hides the dialog; the list is left untouched.
					hideProgressDialog();
				}
			});
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonReq);

		} else {
			showToast(getString(R.string.network_not_available));
		}
	}

	/**
	 * <p> Set the available chat data </p>
	 */
	private void buildChatHistory() {
		// Picks one of three cases: update an existing adapter, create the first adapter, or, with
		// an empty list, hide the list and show the empty message.
		ChatAdapter adapter = (ChatAdapter) chatHistory.getAdapter();
		if (null != adapter && categoriesList.size() > 0) {
			adapter.updateChatHistory(categoriesList);
		} else if (categoriesList.size() > 0) {
			adapter = new ChatAdapter(this, categoriesList);
			chatHistory.setAdapter(adapter);
		} else {
			noItemsFound.setVisibility(View.VISIBLE);
			chatHistory.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {

			case android.R.id.home:
				Intent chatIntent = new Intent(this, MainActivity.class);
				startActivity(chatIntent);
				finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle back button pressed event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent chatIntent = new Intent(this, MainActivity.class);
			startActivity(chatIntent);
			finish();
			return true;
		} else {
			return false;
		}
	}
}
