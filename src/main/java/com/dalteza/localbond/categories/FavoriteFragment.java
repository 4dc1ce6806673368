/*
 * Shows the favorite places of the user whose id is stored under "userid", fetched from the server
 * into a swipeable list. fetchFavoritesFromServer runs when the view is built and on
 * pull-to-refresh, fills the favorites list from the reply's feed and hands it to
 * buildFavoriteList, which updates, creates or hides the adapter-backed ListView. Swiping a row
 * away removes it at once and starts a ManageFavoritesTask for it; if the server does not confirm
 * the removal, the list is fetched again while the fragment is attached. Tapping a row opens
 * DetailsPlaceActivity for that place. The fragment and its FavoriteListAdapter share one
 * favorites list, so clearing, refilling or removing from it changes what the adapter shows.
 */
package com.dalteza.localbond.categories;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.BaseFragment;
import com.dalteza.localbond.DetailsPlaceActivity;
import com.dalteza.localbond.R;
import com.dalteza.localbond.adapters.FavoriteListAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.Favorite;
import com.dalteza.localbond.map.ServiceHandler;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;
import com.dalteza.localbond.view.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends BaseFragment {
	/**
	 * The adapter is given this very list object, which is why replies clear and refill it in
	 * place instead of replacing it.
	 */
	private List<Favorite> favorites = new ArrayList<Favorite>();
	private ListView favoriteList;
	private String userId;
	private FavoriteListAdapter adapter;
	private TextView noItemsFound;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "0" is used when no id is stored; it still goes into the list URL and is parsed as an
		// int when a favorite is removed.
		userId = PreferenceManager.getInstance().getString("userid", "0");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favlist, container, false);
		favoriteList = (ListView) rootView.findViewById(R.id.favorites);
		noItemsFound = (TextView) rootView.findViewById(R.id.noItemsFound);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeToRefresh);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_orange_light);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						mSwipeRefreshLayout.setRefreshing(true);
						Log.d("Swipe", "Refreshing Number");
						(new Handler()).post(new Runnable() {

							@Override
							public void run() {
								fetchFavoritesFromServer();
							}
						});

					}
				});

		favoriteList.setOnItemClickListener(new FavoriteClickListener());

		// parse favorites and build listview
		showProgressDialog();
		// The progress dialog is hidden in both the success and the error callbacks of this
		// request, and when there is no network.
		fetchFavoritesFromServer();

		enableSwipeToDismiss();
		return rootView;
	}

	private void buildFavoriteList() {
		// The adapter is read back from the ListView, so after the first build later replies
		// update it instead of creating a new one.
		adapter = (FavoriteListAdapter) favoriteList.getAdapter();
		noItemsFound.setVisibility(View.GONE);
		favoriteList.setVisibility(View.VISIBLE);
		if (adapter != null && favorites.size() > 0) {
			adapter.updateFavoriteList(favorites);
		} else if (favorites.size() > 0) {
			adapter = new FavoriteListAdapter(getActivity(), favorites);
			favoriteList.setAdapter(adapter);
		} else {
			// An empty feed takes this branch even when an adapter exists, so the no-items text
			// replaces the list.
			resetViews();
		}
	}

	private void resetViews() {
		noItemsFound.setVisibility(View.VISIBLE);
		favoriteList.setVisibility(View.GONE);
	}

	private void enableSwipeToDismiss() {

		// Create a ListView-specific touch listener. ListViews are given
		// special treatment because
		// by default they handle touches for their list items... i.e. they're in
		// charge of drawing
		// the pressed state (the list selector), handling list item clicks,
		// etc.
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				favoriteList,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						return true;
					}

					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						// Positions come largest first, so a removal never shifts a position still
						// to come: for rows 2 and 5, row 5 goes first and row 2 keeps its index.
						// Each Favorite is read before its row is removed, so its task gets the
						// dismissed item.
						for (int position : reverseSortedPositions) {
							new ManageFavoritesTask(
									(Favorite) adapter.getItem(position))
									.execute();
							adapter.remove(position);
						}
						// FavoriteListAdapter.remove does not redraw, so a single notify after the
						// loop updates the list.
						adapter.notifyDataSetChanged();
					}
				});
		favoriteList.setOnTouchListener(touchListener);
		favoriteList.setOnScrollListener(touchListener.makeScrollListener());
	}

	private void fetchFavoritesFromServer() {
		if (isDeviceConnected()) {

			// making fresh volley request and getting json
			JsonObjectRequest jsonReq = new JsonObjectRequest(
					URLBuilder.getFavoriteList(userId), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							hideProgressDialog();
							mSwipeRefreshLayout.setRefreshing(false);
							// A pull's reply can come after the user has left this screen.
							if (getActivity() == null) {
								return;
							}
							try {
								// A true error flag shows the server's message and the no-items
								// view, leaving the favorites list itself untouched.
								if (response.getBoolean("error")) {
									displayToast(response.getString("message"),
											true);
									resetViews();
								} else {
									JSONArray catArray = response
											.getJSONArray("feed");

									// Cleared in place because the adapter holds this list; an
									// empty feed leaves it empty, and buildFavoriteList then shows
									// the no-items text.
									favorites.clear();
									for (int i = 0; i < catArray.length(); i++) {
										JSONObject favObj = (JSONObject) catArray
												.get(i);
										Favorite favorite = new Favorite(
												favObj.getString("place_id"),
												favObj.getString("title"),
												favObj.getString("address"));

										favorites.add(favorite);
									}
									buildFavoriteList();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed request leaves the current list on screen as it was and
							// only stops the progress indicators.
							VolleyLog.d("Volley", "Error: " + error.getMessage());
							hideProgressDialog();
							mSwipeRefreshLayout.setRefreshing(false);
						}
					});

			AppController.getInstance().addToRequestQueue(jsonReq);
		} else {
			displayToast(getString(R.string.network_not_available), true);
			hideProgressDialog();
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Asks the server to drop one favorite off the main thread and records in removed whether the
	 * reply confirmed it; the row is already gone from the list when this runs.
	 */
	private class ManageFavoritesTask extends AsyncTask<Void, Void, Void> {

		private Favorite favorite;
		/**
		 * Stays false unless a reply was parsed and its error flag was false.
		 */
		private boolean removed;

		public ManageFavoritesTask(Favorite f) {
			favorite = f;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Every dismissal shows the dialog here, and its own onPostExecute hides it.
			showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ServiceHandler serviceClient = new ServiceHandler();
			// The application's resolver, since the fragment may be detached by the time this runs.
			String androidID = Settings.Secure.getString(AppController.getInstance()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			String url = URLBuilder.getManageFavoriteURL(favorite.getName(),
					favorite.getAddress(), favorite.getId(),
					Integer.parseInt(userId), androidID, 0);
			try {
				// A null reply, an error or an unreadable reply leaves removed false, and the list is
				// fetched again so the row the user dismissed comes back.
				String jsonStr = serviceClient.makeServiceCall(url, ServiceHandler.GET, null);
				if (jsonStr != null) {
					JSONObject jsonObj = new JSONObject(jsonStr);
					boolean error = jsonObj.getBoolean("error");
					if (error) {
						Log.d("Error", jsonObj.getString("message"));
					}
					removed = !error;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgressDialog();
			// The activity check keeps a reply that arrives after the user has left from starting
			// a fetch on a fragment with no activity.
			if (!removed && getActivity() != null) {
				fetchFavoritesFromServer();
			}
		}

	}

	private class FavoriteClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// getItemAtPosition reads through the adapter, so this is the Favorite shown in the
			// tapped row.
			Favorite favorite = (Favorite) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(),
					DetailsPlaceActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("placeid", favorite.getId());
			intent.putExtra("title", favorite.getName());
			intent.putExtra("address", favorite.getAddress());
			intent.putExtra("fav", true);
			startActivity(intent);
		}
	}
}
