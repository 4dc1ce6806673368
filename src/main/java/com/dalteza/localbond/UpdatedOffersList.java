/*
 * Lists the offers posted for one place, passed in as placeid, and lets the user add an offer or
 * swipe offers away to delete them. The list is fetched again on every resume, so returning from
 * OffersActivity shows new offers. Each fetch replaces movieList, and buildOffersList then
 * refreshes the existing adapter, creates a new one, or shows the empty label. A swipe sends one
 * delete request per offer and removes the row locally without waiting for the reply.
 */
package com.dalteza.localbond;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.adapterold.UploadedOffersListAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.model.Movie;
import com.dalteza.localbond.util.URLBuilder;
import com.dalteza.localbond.view.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatedOffersList extends BaseActivity {

	private ListView listView;

	// Log tag
	private static final String TAG = UpdatedOffersList.class.getSimpleName();

	/**
	 * Shared by the fetch callback, the adapter and buildOffersList. It is cleared and refilled on
	 * each successful reply.
	 */
	private List<Movie> movieList = new ArrayList<Movie>();
	private UploadedOffersListAdapter adapter;
	private String placeId;
	private TextView noUpdatesLbl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatedofferslist);
		initLayout();
	}

	private void initLayout() {
		initActionBar();
		enableHomeButton();
		setActionTitle("Your Updates");

		listView = (ListView) findViewById(R.id.offersList);

		// Place id from the launching intent, used by every fetch and passed on to new offers.
		placeId = getIntent().getStringExtra("placeid");
		noUpdatesLbl=(TextView)findViewById(R.id.noUpdatesLbl);
		findViewById(R.id.addOffer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpdatedOffersList.this,
						OffersActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// address and title are forwarded unchanged from this activity's own intent.
				intent.putExtra("address",
						getIntent().getStringExtra("address"));
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("placeid", placeId);
				startActivity(intent);

			}
		});
		enableSwipeToDismiss();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// Loading here rather than in onCreate also covers the first display.
		loadOffersFromServer();
	}

	private void buildOffersList() {

		// The adapter is read back from the ListView, so one set by an earlier load is reused.
		adapter = (UploadedOffersListAdapter) listView.getAdapter();
		noUpdatesLbl.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// With items and an adapter, the adapter is updated; with items but no adapter, one is
		// created. With no items, the empty label replaces the list whatever the adapter state.
		if (adapter != null && movieList.size() > 0) {
			adapter.updateOffersList(movieList);
		} else {
			if (movieList.size() > 0) {
				adapter = new UploadedOffersListAdapter(this, movieList);
				listView.setAdapter(adapter);
			} else {
				noUpdatesLbl.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	private void loadOffersFromServer() {

		if (haveNetworkConnection()) {
			JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET,
					URLBuilder.getOffersURL(placeId), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							hideProgressDialog();

							try {
								// A reply flagged as an error is treated as an empty feed, which
								// ends in the no-updates label.
								JSONArray feedArray = response.getBoolean("error") ? new JSONArray()
										: response.getJSONArray("feed");

								movieList.clear();
								for (int i = 0; i < feedArray.length(); i++) {
									JSONObject obj = feedArray.getJSONObject(i);
									Movie offer = new Movie();
									offer.setId(obj.getString("ofid"));
									offer.setTitle(obj
											.getString("description"));
									offer.setThumbnailUrl(obj
											.getString("image"));

									// Fields the feed does not supply are set to fixed values.
									// Only id, description, image and create_date come from the
									// server.
									offer.setRating("1");
									offer.setYear(obj.getString("create_date"));
									offer.setGenre("test");
									offer.setAmount("100");
									offer.setArea("250");

									movieList.add(offer);
								}

								if (movieList != null) {
									buildOffersList();
								}

							} catch (JSONException e) {
								// A malformed reply leaves movieList cleared or partly filled and
								// the view unchanged.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d(TAG, "Error: " + error.getMessage());
							hideProgressDialog();
						}
					});
			AppController.getInstance().addToRequestQueue(jsonReq);
		} else {
			showToast(getString(R.string.network_not_available));
		}
	}

	private void enableSwipeToDismiss() {

		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						// Every row can be swiped away.
						return true;
					}

					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {

						// Positions come in descending order, so removing a row does not shift the
						// positions still to be handled. The server delete is sent first, but the
						// row is removed at once whatever the outcome.
						for (int position : reverseSortedPositions) {
							deleteOffer(((Movie) adapter.getItem(position)).getId());
							adapter.removeItem(position);
						}
						adapter.notifyDataSetChanged();
					}
				});

		listView.setOnTouchListener(touchListener);
		listView.setOnScrollListener(touchListener.makeScrollListener());
	}

	/**
	 * Sends the delete for one offer id and only shows the result in a toast. The list is not
	 * reloaded.
	 */
	private void deleteOffer(String ofid) {

		if (haveNetworkConnection()) {
			showProgressDialog();
			JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET,
					URLBuilder.deleteOfferURL(ofid), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							hideProgressDialog();

							try {
								if(response.getBoolean("error"))
									showToast(response.getString("message"));
								else{
									showToast("Offer deleted successfully!");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("error", "Error: " + error.getMessage());
							hideProgressDialog();
						}
					});
			AppController.getInstance().addToRequestQueue(jsonReq);
		} else {
			showToast(getString(R.string.network_not_available));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
