/*
 * Lists the users who chatted with one business, identified by the placeid extra, and opens a chat
 * with the tapped user. init reads the extras and wires the click handler. onResume calls
 * loadUserChatHistory each time the screen returns; it clears and refills categoriesList from the
 * server reply and passes it to buildChatHistory. Home and back both start ChatUserListActivity
 * and finish this screen.
 */
package com.dalteza.localbond;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.dalteza.localbond.adapterold.SingleChatAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>List of users who chatted with a business.</p>
 *
 * <p>Fetches the chat history from the server and shows it through the adapter.
 * Selecting a list item launches the chat screen for that conversation.</p>
 */
public class ChatUsers extends BaseActivity {

	/**
	 * Taken from the launching intent; it goes into the request URL and is copied into every list
	 * entry.
	 */
	private String placeId;
	private ListView listView;
	/**
	 * Shared between the response callback and buildChatHistory; the adapter is given this same
	 * list.
	 */
	private List<PlaceDetails> categoriesList = new ArrayList<PlaceDetails>();
	private TextView startChat;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offers_list);
		init();

	}

	private void init() {

		initActionBar();
		enableHomeButton();
		setActionTitle(getIntent().getStringExtra("title"));
		placeId = getIntent().getStringExtra("placeid");
		// The empty-state text view is also where "No Chat found yet." is shown.
		startChat = (TextView) findViewById(R.id.noItemsFound);
		listView = (ListView) findViewById(R.id.offerList);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				PlaceDetails details = (PlaceDetails) parent.getItemAtPosition(position);
				if (details.isVerified()) {
					Intent i = new Intent(ChatUsers.this, ChartActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The uid parsed from the reply became the entry's id, so it is passed on as
					// the uid extra.
					i.putExtra("uid", details.getId());
					Log.e("", "details.getId() user id---------" + details.getId());
					i.putExtra("placeid", details.getPlaceId());
					i.putExtra("title", details.getName());
					Log.e("", "details.getName() in chat users----------" + details.getName());
					PreferenceManager prefManager = PreferenceManager.getInstance();
					// Saved under "userrletter", e.g. a user named "asha" gives "A"; substring(0,
					// 1) needs a non-empty name.
					prefManager.setPreference("userrletter",
							details.getName().substring(0, 1).toUpperCase());

					i.putExtra("address", details.getVicinity());
					startActivity(i);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list each time the user comes back
		// from the chat screen.
		loadUserChatHistory();
	}

	private void loadUserChatHistory() {
		if (haveNetworkConnection()) {
			showProgressDialog();

			// Creating volley request obj
			JsonObjectRequest jsonReq = new JsonObjectRequest(URLBuilder.getUserChatURL(placeId),
					null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							hideProgressDialog();
							try {
								// An error reply is shown as the empty state, with the list
								// hidden.
								if (response.getBoolean("error")) {
									startChat.setText("No Chat found yet.");
									listView.setVisibility(View.GONE);
									startChat.setVisibility(View.VISIBLE);
								} else {
									JSONArray data = response.getJSONArray("feed");
									PlaceDetails cat;
									// Cleared before refilling so that repeated onResume loads do
									// not duplicate entries.
									categoriesList.clear();
									for (int i = 0; i < data.length(); i++) {

										// uid is read as a string and parsed as a decimal integer;
										// the msg text takes the address slot, status is fixed at
										// 1, and this screen's placeId is attached.
										cat = new PlaceDetails(Integer.parseInt(data.getJSONObject(i).getString("uid")),
												data.getJSONObject(i).getString("name"),
												data.getJSONObject(i).getString("msg"), 1, placeId);
										categoriesList.add(cat);
									}
									if (categoriesList != null) {
										buildChatHistory();
									}

								}
							} catch (JSONException e) {
								// A JSONException leaves the list and views as they were, because
								// buildChatHistory is not reached.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d("Volley", "Error: " + error.getMessage());
					hideProgressDialog();
				}
			});
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonReq);

		} else {
			showToast(getString(R.string.network_not_available));
		}
	}

	private void buildChatHistory() {
		SingleChatAdapter adapter = (SingleChatAdapter) listView.getAdapter();
		// Resetting first undoes an earlier empty state before one of the three cases below is
		// chosen.
		resetViews();
		if (null != adapter && categoriesList.size() > 0) {
			adapter.updateHistory(categoriesList);
		} else if (categoriesList.size() > 0) {
			adapter = new SingleChatAdapter(this, categoriesList);
			listView.setAdapter(adapter);
		} else {
			// Reached when the reply had an empty feed.
			listView.setVisibility(View.GONE);
			startChat.setVisibility(View.VISIBLE);
		}
	}

	private void resetViews() {
		listView.setVisibility(View.VISIBLE);
		startChat.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {

			case android.R.id.home:
				Intent chatIntent = new Intent(this, ChatUserListActivity.class);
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

			Intent chatIntent = new Intent(this, ChatUserListActivity.class);
			startActivity(chatIntent);
			finish();
			return true;
		} else {
			return false;
		}
	}
}
