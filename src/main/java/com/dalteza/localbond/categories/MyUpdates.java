/*
 * Lists the businesses linked to the stored user id and refetches them on every resume.
 * fetchOffers requests them, rebuilds the offers list from the response feed and passes it to
 * buildOfferList. That method updates or creates the adapter, or hides the list when nothing came
 * back. Tapping a row only writes a log line.
 */
package com.dalteza.localbond.categories;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.BaseFragment;
import com.dalteza.localbond.R;
import com.dalteza.localbond.adapterold.OffersAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUpdates extends BaseFragment {

    /**
     * Filled from the latest response and cleared before each refill, so rows do not pile up
     * across resumes.
     */
    private ArrayList<PlaceDetails> offers = new ArrayList<PlaceDetails>();
    /**
     * Read from preferences when the view is created; empty when no user id is stored.
     */
    private String userId;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_updates, null);
        userId = PreferenceManager.getInstance().getString("userid", "");
        listView = (ListView) view.findViewById(R.id.businessList);
        listView.setOnItemClickListener(new OfferSelectedListener());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning to this screen shows current data.
        fetchOffers();
    }

    private void fetchOffers() {
        // Offline, only a toast is shown and the list keeps its previous content.
        if(isDeviceConnected()) {
            showProgressDialog();
            JsonObjectRequest jsonReq = new JsonObjectRequest(
                    URLBuilder.getBusinessesURL(userId), null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            hideProgressDialog();
                            try {
                                // On error the server message is read as a JSON object, shown
                                // whole, and the list is hidden; a message that is not an object
                                // lands in the JSONException branch instead.
                                if(response.getBoolean("error")) {
                                    displayToast(response.getJSONObject("message").toString(), true);
                                    listView.setVisibility(View.GONE);
                                } else {
                                    JSONArray offersArray = response.getJSONArray("feed");
                                    offers.clear();
                                    for (int i = 0; i < offersArray.length(); i++) {
                                        JSONObject obj = offersArray.getJSONObject(i);
                                        // Each row needs business_name, address, status and
                                        // placeid; one missing key ends the loop with offers
                                        // partly filled and the list not rebuilt.
                                        PlaceDetails cat = new PlaceDetails(i,
                                                obj.getString("business_name"), obj.getString("address"), obj.getInt("status"), obj.getString("placeid"));
                                        offers.add(cat);
                                    }
                                    buildOfferList();
                                }
                            } catch (JSONException e) {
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

            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            displayToast(getString(R.string.network_not_available), true);
        }
    }

    /**
     * Updates the existing adapter or creates one, and an empty result hides the list; resetView
     * first makes the list visible again, so an earlier empty result does not keep it hidden.
     */
    private void buildOfferList() {
        OffersAdapter offerAdapter = (OffersAdapter) listView.getAdapter();

        resetView();
        if (offerAdapter != null && offers.size() > 0) {
            offerAdapter.updateOffers(offers);
        } else if (offers.size() > 0) {
            offerAdapter = new OffersAdapter(getActivity(), offers);
            listView.setAdapter(offerAdapter);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    private void resetView() {
        listView.setVisibility(View.VISIBLE);
    }

    private class OfferSelectedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("Test", "Item Selected");
        }
    }
}
