/*
 * Loads the offers for one place and shows them in a list, or shows a "no items" text when there
 * are none. onCreateView inflates the layout and keeps the list and text views that the later
 * steps use, so it must run before onResume. Each resume sends a GET for the place id taken from
 * the fragment arguments. A successful reply refills movieList from its "feed" array, and
 * buildOffersList then updates the current adapter, installs a new one or hides the list. A reply
 * flagged as an error shows its message and hides the list, while a failed request is only logged.
 */
package com.dalteza.localbond;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.adapterold.UploadedOffersListAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.model.Movie;
import com.dalteza.localbond.util.URLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesListFragment extends BaseFragment {

    private ListView listView;
    private static final String TAG = PropertiesListFragment.class
            .getSimpleName();
    /**
     * Shared between replies: each successful reply clears and refills it, and this same list
     * object is handed to the adapter when the adapter is created and on each later update.
     */
    private List<Movie> movieList = new ArrayList<Movie>();
    private TextView noItemsFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.propertieslist, null);
        noItemsFound = (TextView) rootView.findViewById(R.id.noItemsFound);
        listView = (ListView) rootView.findViewById(R.id.list);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; each reply replaces the offers listed before.
        fetchOffers();
    }

    private void fetchOffers() {
        // When offline, only a toast is shown and the list keeps whatever it showed before.
        if (isDeviceConnected()) {

            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    URLBuilder.getOffersURL(getArguments().getString("placeid")), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObjMain) {
                    // The screen may have been left before the reply came.
                    if (getActivity() == null) {
                        return;
                    }

                    try {
                        // A reply without a boolean "error" field throws here and ends in the
                        // catch below, which only hides the progress dialog and leaves the list as
                        // it was.
                        if (!jsonObjMain.getBoolean("error")) {

                            JSONArray feedArray = jsonObjMain.getJSONArray("feed");
                            // The list is cleared only after "feed" has been read, so a reply
                            // without it keeps the old items. A feed item missing one of the read
                            // fields stops the loop with the list partly refilled and not redrawn.
                            movieList.clear();

                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject jsonObjFeed = feedArray.getJSONObject(i);

                                Movie propertyMovie = new Movie();
                                propertyMovie.setId(jsonObjFeed.getString("place_id"));
                                propertyMovie.setTitle(jsonObjFeed.getString("description"));
                                propertyMovie.setThumbnailUrl(jsonObjFeed.getString("image"));
                                // Rating, genre, amount and area get the same fixed values for
                                // every item instead of being read from the reply.
                                propertyMovie.setRating("1");
                                propertyMovie.setYear(jsonObjFeed.getString("create_date"));
                                propertyMovie.setGenre("test");
                                propertyMovie.setAmount("100");
                                propertyMovie.setArea("250");

                                movieList.add(propertyMovie);

                            }


                            if (movieList != null) {
                                // Also reached with an empty feed, in which case buildOffersList
                                // falls through to resetView.
                                buildOffersList();
                            }

                        } else {
                            displayToast(jsonObjMain.getString("message"), true);
                            resetView();
                        }

                        hideProgressDialog();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    // A network or server failure leaves the earlier list on screen.
                    hideProgressDialog();
                }
            });

            AppController.getInstance().addToRequestQueue(jsonReq);

        } else {
            displayToast(getString(R.string.network_not_available), true);
        }

    }




    /**
     * Chooses one of three cases from the adapter and the item count. For example, a first reply
     * with 3 items finds no adapter, so a new one is set. A later reply with 5 items goes to
     * updateOffersList on the existing adapter. A reply with 0 items hides the list whether or not
     * an adapter exists.
     */
    private void buildOffersList() {
        UploadedOffersListAdapter adapter = (UploadedOffersListAdapter) listView.getAdapter();

        // The list is shown again first, in case an earlier reply had left it hidden.
        listView.setVisibility(View.VISIBLE);
        noItemsFound.setVisibility(View.GONE);
        if (adapter != null && movieList.size() > 0) {
            adapter.updateOffersList(movieList);
        } else if (movieList.size() > 0) {
            UploadedOffersListAdapter listAdapter = new UploadedOffersListAdapter(getActivity(), movieList);
            listView.setAdapter(listAdapter);
        } else {
            resetView();
        }
    }


    /**
     * Hides the list and shows the "no items" text; buildOffersList turns the list back on.
     */
    private void resetView() {
        listView.setVisibility(View.GONE);
        noItemsFound.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                Intent intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP brings back a MainActivity already in the task and finishes the
                // activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
