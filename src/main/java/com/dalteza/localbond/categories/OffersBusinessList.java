/*
 * Lists the businesses linked to the stored user id and lets the user open the offers of a
 * verified one. Each resume fetches a JSON feed with Volley, refills the shared offers list from
 * its entries, and then buildOfferList either updates the existing adapter, creates one, or shows
 * the empty message. Tapping a row reads its PlaceDetails back from the adapter and opens the
 * offers screen only when that business is verified.
 */
package com.dalteza.localbond.categories;

import android.content.Intent;
import android.os.Bundle;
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
import com.dalteza.localbond.R;
import com.dalteza.localbond.UpdatedOffersList;
import com.dalteza.localbond.adapterold.OffersAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersBusinessList extends BaseFragment {
	
	private ArrayList<PlaceDetails> offers = new ArrayList<PlaceDetails>();
	private ListView listView;
	private TextView noItemsFound;
	private String userId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with no parent, so nothing is attached here; the fragment attaches the returned
		// view itself.
		View view = inflater.inflate(R.layout.offers_list, null);
		view.findViewById(R.id.actionBar).setVisibility(View.GONE);
		// Read once per view creation with an empty default; the fetch URL is built from this
		// value.
		userId = PreferenceManager.getInstance().getString("userid", "");
		noItemsFound = (TextView) view.findViewById(R.id.noItemsFound);
		listView = (ListView) view.findViewById(R.id.offerList);
		listView.setOnItemClickListener(new OfferSelectedListener());
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume reloads the list when the user comes back from the offers
		// screen.
		fetchOffers();
	}
	
	/**
	 * Fetch the offers from server
	 * */
	private void fetchOffers(){
		// When offline only a toast is shown, and the list keeps whatever it last displayed.
		if(isDeviceConnected()){
			showProgressDialog();
			JsonObjectRequest jsonReq = new JsonObjectRequest(
					URLBuilder.getBusinessesURL(userId), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Hidden before parsing, so a JSONException below cannot leave the
							// dialog on screen.
							hideProgressDialog();
							try {
								// A true error flag shows the empty state but leaves the offers
								// list untouched.
								if(response.getBoolean("error")){
									displayToast(response.getJSONObject("message").toString(), true);
									listView.setVisibility(View.GONE);
									noItemsFound.setVisibility(View.VISIBLE);
								}else{
									JSONArray data = response.getJSONArray("feed");
									// Cleared only after a good reply, so a failed reply, or one
									// without a feed, keeps the previous offers.
									offers.clear();
									PlaceDetails cat;
									JSONObject details;
									// The loop index becomes the id, so ids are positions in this
									// reply; the third entry gets id 2.
									for (int i = 0; i < data.length(); i++) {
										details = data.getJSONObject(i);
										cat = new PlaceDetails(i, details.getString("business_name"), 
											details.getString("address"), details.getInt("status"), details.getString("placeid"));
										offers.add(cat);
									}
									buildOfferList();
								}
						    }catch (JSONException e) {
								// A bad entry stops the loop, offers keeps only the entries before
								// it, and buildOfferList is not called.
								e.printStackTrace();
						    }

							
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error is only logged after the dialog is hidden; the view
							// is left as it was.
							VolleyLog.d("Volley", "Error: " + error.getMessage());
							hideProgressDialog();
						}
					});

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonReq);
		}else{
			displayToast(getString(R.string.network_not_available), true);
		}
	}
	
	
	/**
	 * The adapter is reused when present; for example, a first reply of three entries creates it,
	 * and a later empty reply hides the list while that adapter stays set.
	 */
	private void buildOfferList(){
		OffersAdapter adapter = (OffersAdapter) listView.getAdapter();
		// Resetting first means only the empty branch has to switch back to the message.
		resetView();
		if(adapter != null && offers.size() > 0){
			adapter.updateOffers(offers);
		}else if(offers.size() > 0){
			adapter = new OffersAdapter(getActivity(), offers);
			listView.setAdapter(adapter);
		}else{
			listView.setVisibility(View.GONE);
			noItemsFound.setVisibility(View.VISIBLE);
		}
	}
	
	private void resetView() {
		listView.setVisibility(View.VISIBLE);
		noItemsFound.setVisibility(View.GONE);
	}
	
	private class OfferSelectedListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			PlaceDetails placeDtls = (PlaceDetails) parent.getItemAtPosition(position); 
			// Verification comes from the status passed to the PlaceDetails constructor.
			if(!placeDtls.isVerified()){
				displayToast(getString(R.string.business_not_activated), true);
			}else{
				Intent intent = new Intent(getActivity(), UpdatedOffersList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("placeid", placeDtls.getPlaceId());
				intent.putExtra("title", placeDtls.getName());
				intent.putExtra("address", placeDtls.getVicinity());
				startActivity(intent);
			}
		}
	}
	

}
