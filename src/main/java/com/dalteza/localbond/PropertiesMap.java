/*
 * Shows places matching the "search" extra around the device's last known position, both as map
 * markers and as a list, and pages through the results as the list is scrolled. Each resume and
 * each swipe refresh resets the paging state, redraws the own-position marker and calls
 * fetchSearchResponse. That request parses a page of places, adds a marker per place to the map
 * and to markerPlaces, and appends PlaceDetails to businesses. It then chains to
 * checkForVerifiedBusinesses, which passes businesses through ClaimedBusinessParser and rebuilds
 * the list through buildPlaceList. The next-page token kept in token drives the scroll listener,
 * and tapping a row or a marker's info window opens a details screen.
 */
package com.dalteza.localbond;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.adapters.PlacesAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.database.DatabaseClient;
import com.dalteza.localbond.map.Place;
import com.dalteza.localbond.map.PlaceJSONParser;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesMap extends BaseActivity implements LocationListener {

    private GoogleMap mGoogleMap;
    private MapView mMapView;
    private List<PlaceDetails> businesses = new ArrayList<PlaceDetails>();
    /**
     * The last fix read by getLocation. It is kept across resumes, passed to the list adapter and
     * used to redraw the own-position marker on refresh.
     */
    private Location location; // location
    /**
     * latitude and longitude are set only when getLocation finds a fix, and they are the centre
     * sent with each search. Without a new fix they keep their earlier values, which are 0.0
     * before the first fix.
     */
    private double latitude; // latitude
    private double longitude; // longitude

    /**
     * Update thresholds for requestLocationUpdates: 10 metres and 60,000 ms. Because
     * onLocationChanged is empty, these updates do not move the search centre.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    /**
     * Next-page token; an empty value means there is no further page to request. It is set from
     * each reply's next_page_token, cleared by the scroll listener as soon as it requests a page,
     * restored if that request fails, and reset on resume and on refresh.
     */
    private String token = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView noItemsFound;
    protected LocationManager locationManager;
    private ListView listview;
    /**
     * The first visible row at the moment a search was sent. It is restored after the list is
     * rebuilt, so appending a page does not jump back to the top.
     */
    private int currentPosition = 0;
    /**
     * Replaced on every search response; holds the most recent page only.
     */
    private List<Place> placeList;
    /**
     * The place behind each place marker, by marker id, across pages and resumes.
     */
    private Map<String, Place> markerPlaces = new HashMap<String, Place>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initMapLayout and the findViewById calls below, since they
        // read views from it.
        setContentView(R.layout.searchplaces);
        initActionBar();
        enableHomeButton();
        setActionTitle(getIntent().getStringExtra("title"));

        initMapLayout(savedInstanceState);

        listview = (ListView) findViewById(R.id.alldirections);
        noItemsFound = (TextView) findViewById(R.id.textView1);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                mSwipeRefreshLayout.setRefreshing(true);
                Log.d("Swipe", "Refreshing Number");
                (new Handler()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh restarts paging from the first page; the adapter keeps the earlier
                        // results until the new ones replace them, and the map keeps only the
                        // own-position marker.
                        businesses = new ArrayList<PlaceDetails>();
                        token = "";
                        markerPlaces.clear();
                        if (mGoogleMap != null && location != null) {
                            mGoogleMap.clear();
                            mGoogleMap.addMarker(getMarker(location.getLatitude(), location.getLongitude(), "")
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location)));
                        }
                        fetchSearchResponse();
                    }
                });
            }
        });

        listview.setOnItemClickListener(new SelectedBusinessListener());
        listview.setOnScrollListener(new ListScrollListener());


    }

    /**
     * The MapView gets the saved state before getMap is read, and MapsInitializer runs before any
     * BitmapDescriptorFactory icon is built in the later steps.
     */
    protected void initMapLayout(Bundle savedInstanceState) {

        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        // The MapView is resumed here once; of this activity's later callbacks only onDestroy is
        // forwarded to it.
        mMapView.onResume();

        MapsInitializer.initialize(getApplicationContext());

        mGoogleMap = mMapView.getMap();
        mGoogleMap.setMyLocationEnabled(true);
    }

    /**
     * Target of list row taps. Overriding it in a subclass changes where a row leads, while marker
     * taps always open DetailsPlaceActivity.
     */
    protected Class<?> getActivityToNavigate() {
        return DetailsPlaceActivity.class;
    }


    @Override
    public void onResume() {

        super.onResume();

        // Each resume searches again from the first page; the adapter keeps the earlier results
        // until the new ones replace them, and the map's markers are drawn anew.
        businesses = new ArrayList<PlaceDetails>();
        token = "";
        markerPlaces.clear();
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }

        // When a fix is found, this also refreshes latitude and longitude, which form the search
        // centre.
        location = getLocation();

        if (location != null) {
            onLocationChanged(location);
            MarkerOptions markerOptions = getMarker(location.getLatitude(), location.getLongitude(), "");
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location));
            if (mGoogleMap != null) {
                // Turned on again here because onStop turns the my-location layer off.
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.addMarker(markerOptions);
                // Centres the camera on the device's own position, at zoom level 14.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location
                        .getLongitude())).zoom(14).build();

                mGoogleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
            }

            // The dialog stays up until the request chain ends, and it is hidden by the
            // claimed-business reply or by an error or offline branch.
            showProgressDialog();
            fetchSearchResponse();
        } else {
            // Without a fix nothing is searched. The dialog can only be left through its button,
            // and coming back from settings resumes this activity, which tries again.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please turn on Location Services in your phone settings.")
                    .setCancelable(false)
                    .setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Shows businesses by updating an existing adapter, or by creating one with the current
     * location for a first non-empty result; an empty result hides the list and shows the "no
     * items" text. resetViews runs first so that a list hidden by an earlier empty result comes
     * back.
     */
    private void buildPlaceList() {
        PlacesAdapter placeAdapter = (PlacesAdapter) listview.getAdapter();
        resetViews();

        if (placeAdapter != null && businesses.size() > 0) {
            placeAdapter.updatePlaceList(businesses);
        } else if (businesses.size() > 0) {
            PlacesAdapter adapter = new PlacesAdapter(this, businesses, location);
            listview.setAdapter(adapter);
        } else {
            noItemsFound.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }

    private void resetViews() {
        noItemsFound.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Location updates stop once the activity is no longer visible. Nulling the manager makes
        // getLocation fetch it again on the next resume.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
            if (mGoogleMap != null)
                mGoogleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Opens DetailsPlaceActivity for the place behind a tapped info window, passing its id, name
     * and vicinity.
     */
    private class TapOnMarkerListener implements GoogleMap.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick(Marker marker) {

            Intent intent;
            try {
                intent = new Intent(PropertiesMap.this, DetailsPlaceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.e("", "length-----------" + placeList.size());

                // The tapped marker's id gives the place it was added for; the own-position
                // marker has no place and opens nothing.
                Place place = markerPlaces.get(marker.getId());
                if (place == null) {
                    return;
                }
                intent.putExtra("placeid", place.place_id);
                intent.putExtra("title", place.mPlaceName);
                intent.putExtra("address", place.mVicinity);
                startActivity(intent);
            } catch (IndexOutOfBoundsException e) {
                Log.e("", "errorr::::" + e);
            }

        }
    }

    private void fetchSearchResponse() {

        if (haveNetworkConnection()) {

            // Saved so that the list can scroll back to this row after the new page is added.
            currentPosition = listview.getFirstVisiblePosition();
            // The scroll listener clears the token once this request starts; a failure puts it back.
            final String pageToken = token;
            Log.e("", "search value---------" + getIntent().getStringExtra("search"));
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    URLBuilder.getSearchURL(latitude, longitude, token, getIntent().getStringExtra("search")), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("", "prppertymap response------" + response);
                    try {
                        // When the reply has no next_page_token, token keeps its value, which is
                        // empty once the scroll listener has requested this page, so paging stops.
                        // For example, page 1 returns token T, and scrolling to the end requests T
                        // and clears token. Page 2 has no token, so token stays empty and no
                        // further request is made.
                        if (response.has("next_page_token")) {
                            token = response.getString("next_page_token");
                        }

                        PlaceJSONParser placeJsonParser = new PlaceJSONParser();
                        placeList = placeJsonParser.parse(response);

                        for (int i = 0; i < placeList.size(); i++) {
                            // Each place gets its own Location built from its parsed coordinates,
                            // and its PlaceDetails later carries that Location.
                            Location location = new Location("point B");
                            Place place = placeList.get(i);
                            Log.e("", "");

                            double lat = Double.parseDouble(place.mLat);
                            double lng = Double.parseDouble(place.mLng);

                            location.setLatitude(lat);
                            location.setLongitude(lng);

                            if (mGoogleMap != null) {
                                Log.e("", "lat-----" + lat);
                                Log.e("", "lng-----" + lng);
                                Log.e("", "mPlaceName-----" + place.mPlaceName);

                                // The marker's id is the key into markerPlaces, which is how
                                // TapOnMarkerListener finds the place again.
                                markerPlaces.put(mGoogleMap.addMarker(getMarker(lat, lng, place.mPlaceName)).getId(), place);
                                // This is set again for every marker, but the map keeps only one
                                // info window listener, so a single TapOnMarkerListener serves all
                                // markers.
                                mGoogleMap.setOnInfoWindowClickListener(new TapOnMarkerListener());
                            }

                            // i counts within this page only, so the first argument restarts at 0
                            // for every page, while businesses keeps growing across pages.
                            PlaceDetails placeDetail = new PlaceDetails(i, place.mPlaceName, place.mVicinity,
                                    place.place_id, location);
                            businesses.add(placeDetail);
                        }

                        // Runs after every parsed page, even an empty one, and this call is what
                        // redraws the list.
                        checkForVerifiedBusinesses();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("volley", "Error: " + error.getMessage());
                    // Puts back the token this request was sent with, so that scrolling to the end
                    // can retry the same page.
                    token = pageToken;
                    hideProgressDialog();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });

            AppController.getInstance().addToRequestQueue(jsonReq);

        } else {
            hideProgressDialog();
            mSwipeRefreshLayout.setRefreshing(false);
            showToast(getString(R.string.network_not_available));
        }
    }

    private void checkForVerifiedBusinesses() {
        if (haveNetworkConnection()) {

            // With no method given and a null body, Volley's JsonObjectRequest sends a GET.
            JsonObjectRequest jsonReq = new JsonObjectRequest(URLBuilder.getClaimedBusinessURL(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    hideProgressDialog();
                    try {
                        // The parser receives the reply's "feed" array together with the
                        // accumulated businesses, and its getUpdatedList result replaces
                        // businesses before the list is rebuilt.
                        ClaimedBusinessParser claimedParser = new ClaimedBusinessParser(response.getJSONArray("feed"), businesses);

                        businesses = claimedParser.getUpdatedList();
                        buildPlaceList();

                        mSwipeRefreshLayout.setRefreshing(false);
                        // Scrolls back to the row that was first visible when the search was sent,
                        // with no top offset.
                        listview.setSelectionFromTop(currentPosition, 0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Without a "feed" array, the list is rebuilt from businesses as it stood.
                        buildPlaceList();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Volley", "Error: " + error.getMessage());
                    // On failure the list is not rebuilt, so this page's places appear as markers
                    // but not yet as rows.
                    hideProgressDialog();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });

            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            hideProgressDialog();
            mSwipeRefreshLayout.setRefreshing(false);
            showToast(getString(R.string.network_not_available));
        }
    }

    /**
     * Builds a marker with the default red icon and the given title. The own-position marker uses
     * an empty title, and its caller replaces the icon.
     */
    private MarkerOptions getMarker(double latitude, double longitude, String placeName) {
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(placeName);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_red));
        return markerOptions;
    }

    /**
     * Reads the last known fix from the network provider first and registers this activity for
     * updates from each provider it tries. GPS is tried only while location is still null, so with
     * the network provider off, an earlier fix is kept instead. A fix that is found is copied to
     * latitude and longitude and saved as strings under "latvalue" and "longvalue".
     */
    public Location getLocation() {
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

        boolean isNetworkEnabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

        // With neither provider on, nothing is requested and location keeps its earlier value, so
        // a fix from an earlier resume can still be returned.
        if (!isGPSEnabled && !isNetworkEnabled) {
            Log.e("", "No network find");
        } else {
            // First get location from Network Provider
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        PreferenceManager prefManager = PreferenceManager.getInstance();
                        String lattmp = String.valueOf(latitude);
                        String longtmp = String.valueOf(longitude);
                        Log.e("", "lattmp----" + lattmp);
                        Log.e("", "longtmp----" + longtmp);
                        prefManager.setPreference("latvalue", lattmp);
                        prefManager.setPreference("longvalue", longtmp);

                    }
                }
            }

            // If GPS enabled, get latitude/longitude using GPS Services
            if (isGPSEnabled) {
                if (location == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();

                            PreferenceManager prefManager = PreferenceManager.getInstance();
                            String lattmp = String.valueOf(latitude);
                            String longtmp = String.valueOf(longitude);
                            Log.e("", "lattmp----" + lattmp);
                            Log.e("", "longtmp----" + longtmp);
                            prefManager.setPreference("latvalue", lattmp);
                            prefManager.setPreference("longvalue", longtmp);


                        }
                    }
                }
            }
        }

        return location;
    }


    /**
     * Records the tapped place as recent and opens getActivityToNavigate with its id, address,
     * name and a destination string.
     */
    private class SelectedBusinessListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PlaceDetails placeInfo = (PlaceDetails) parent.getItemAtPosition(position);
            DatabaseClient.getInstance().insertRecentPlace(placeInfo);
            Intent intent = new Intent(PropertiesMap.this, getActivityToNavigate());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("placeid", placeInfo.getPlaceId());
            intent.putExtra("address", placeInfo.getVicinity());

            Location destination = placeInfo.getLocation();
            // The destination is sent as "lat,lng" text; for example, 12.97 and 77.59 become
            // "12.97,77.59".
            intent.putExtra("destination", destination.getLatitude() + "," + destination.getLongitude());
            intent.putExtra("title", placeInfo.getName());
            startActivity(intent);
        }

    }


    /**
     * Loads the next page when the last row comes into view while a next-page token is held.
     */
    private class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Swipe refresh is turned on at the top of the list but never turned off here
            // or elsewhere.
            if (firstVisibleItem == 0)
                mSwipeRefreshLayout.setEnabled(true);
            else if (token != "") {
                // True when the last row is visible. For example, with 20 rows, 8 visible and the
                // first visible at 12, 20 - 8 = 12, so the next page is fetched.
                if (totalItemCount - visibleItemCount == firstVisibleItem) {
                    showProgressDialog();
                    fetchSearchResponse();
                    // Cleared after the request is queued, so further onScroll calls at the bottom
                    // do not send it again. fetchSearchResponse has already captured the token,
                    // both for its URL and for restoring it on failure.
                    token = "";
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                Intent intent = new Intent(this, MainActivity.class);
                // Returns to an existing MainActivity and finishes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
