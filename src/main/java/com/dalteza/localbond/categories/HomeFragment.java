/*
 * Shows nearby places around either a saved home location or the device's last known fix, as pins
 * on a map and rows in a swipe-to-refresh list. On each resume or reset, updateBusinessInformation
 * clears earlier results, picks the centre and calls fetchSearchResponse. That method loads the
 * category list first if it is absent, then requests one page of places, appends them to
 * businesses and chains checkForVerifiedBusinesses. Its response merges claimed-business data and
 * calls buildPlaceList, which redraws the pins and the list. The token field carries the next-page
 * token from one search response to the scroll listener, which asks for the next page once the
 * last row is on screen.
 */
package com.dalteza.localbond.categories;

import android.app.AlertDialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.BaseFragment;
import com.dalteza.localbond.ClaimedBusinessParser;
import com.dalteza.localbond.DetailsPlaceActivity;
import com.dalteza.localbond.R;
import com.dalteza.localbond.adapters.PlacesAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.categories.model.SearchType;
import com.dalteza.localbond.map.Place;
import com.dalteza.localbond.map.PlaceJSONParser;
import com.dalteza.localbond.model.ValidationException;
import com.dalteza.localbond.util.AppSingleton;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;
import com.dalteza.localbond.view.SelectLocationActivity;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements LocationListener {

    /**
     * Set only by getLocation and released in onStop; a non-null value means location updates were
     * requested since the last stop.
     */
    protected LocationManager locationManager;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    /**
     * Stays null when a subclass overrides initMapLayout without creating a map, so every map step
     * below checks it first.
     */
    private GoogleMap mGoogleMap;

    /**
     * Centre of the search request, read by fetchSearchResponse; filled from the saved home
     * coordinates or from the fix getLocation finds.
     */
    private double latitude, longitude;

    /**
     * Centre shown on the map and passed to a new PlacesAdapter; null when getLocation finds no
     * enabled provider or no cached fix.
     */
    private Location location;

    private TextView locationHint;

    /**
     * Places from every page fetched since the last cleanUpHistory; each search response appends
     * to it, and the claimed-business step replaces it with the parser's list. Pin titles index
     * into it.
     */
    private List<PlaceDetails> businesses = new ArrayList<>();

    /**
     * Next-page token from the last search response; empty means no further page is known, which
     * stops the scroll listener from asking for more.
     */
    private String token = "";

    private ListView listview;

    private TextView noItemsFound;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * First visible row, saved when a fetch starts and restored after the list is rebuilt, so
     * loading a further page keeps the user's place.
     */
    private int currentPosition = 0;

    private PreferenceManager prefManager = PreferenceManager.getInstance();

    /**
     * Places parsed from the most recent page only; earlier pages live in businesses.
     */
    private List<Place> placeList ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        initMapLayout(view, savedInstanceState);

        listview = (ListView) view.findViewById(R.id.businessList);
        locationHint = (TextView) view.findViewById(R.id.currentLocationTv);
        noItemsFound = (TextView) view.findViewById(R.id.noItemsFound);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        // All four colours are the same, so the spinner cycles through one colour.
        mSwipeRefreshLayout.setColorScheme(
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_light);


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until a handler in the fetch chain turns it off.
                mSwipeRefreshLayout.setRefreshing(true);
                Log.d("Swipe", "Refreshing Number");
                (new Handler()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh restarts paging from the first page and drops earlier results
                        // and their pins.
                        cleanUpHistory();
                        fetchSearchResponse();
                    }
                });
            }
        });

        listview.setOnItemClickListener(new SelectedBusinessListener());

        listview.setOnScrollListener(new ListScrollListener());

        // When the picker closes, onResume reruns updateBusinessInformation with the current
        // preferences.
        view.findViewById(R.id.changeLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectLocationActivity.class);
                getActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the home flag off, updateBusinessInformation uses the device location
                // instead of the saved coordinates.
                prefManager.setPreference("isHomeLocationEnabled", false);
                updateBusinessInformation();
            }
        });

        return view;
    }

    /**
     * Creates and resumes the MapView right away and initialises the maps library before reading
     * the map, then turns on the my-location layer, which onStop may later turn off.
     */
    protected void initMapLayout(View view, Bundle savedInstanceState)
    {
        MapView mMapView = (MapView) view.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        MapsInitializer.initialize(this.getActivity().getApplicationContext());

        mGoogleMap = mMapView.getMap();

        mGoogleMap.setMyLocationEnabled(true);
    }

    /**
     * Hook for the screen a tapped list row opens; a subclass returns a different screen.
     */
    protected Class<?> getActivityToNavigate()
    {
        return DetailsPlaceActivity.class;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from location settings or the location picker
        // restarts the search.
        updateBusinessInformation();
    }

    /**
     * An empty token makes the next search start from the first page, and the map loses all pins
     * and the current-location marker.
     */
    private void cleanUpHistory() {
        businesses.clear();
        token = "";
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    /**
     * Chooses the search centre, marks it on the map and starts the first page request; with no
     * centre it asks the user to turn on location services instead.
     */
    private void updateBusinessInformation() {
        cleanUpHistory();

        if (prefManager.getBoolean("isHomeLocationEnabled")) {
            // Missing saved coordinates default to the string "0", so the centre becomes 0.0, 0.0.
            latitude = Double.parseDouble(prefManager.getString("lat", "0"));
            longitude = Double.parseDouble(prefManager.getString("lng", "0"));

            Location homeLocation = new Location("");

            homeLocation.setLongitude(longitude);
            homeLocation.setLatitude(latitude);

            location = homeLocation;
        } else {
            location = getLocation();
        }

        if (location != null) {
            onLocationChanged(location);

            // This marker lasts only until the results arrive, because pinLocationsOnMap clears
            // the whole map before pinning places.
            MarkerOptions marker = getMarker(location.getLatitude(),
                    location.getLongitude(), "");
            marker.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.current_location));

            if (mGoogleMap != null) {
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.addMarker(marker);

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location
                                .getLongitude())).zoom(14).build();

                mGoogleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
            }
            // The dialog is closed by whichever response or error handler ends the fetch chain.
            showProgressDialog();
            fetchSearchResponse();
            // Dropped once the request has noted the scroll position, so the list built for this
            // search measures its distances from this location.
            listview.setAdapter(null);
        } else {


            // Reached when the home flag is off and getLocation returned null; the dialog is not
            // cancelable, so only its button closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Please turn on Location Services in your phone settings.")
                    .setCancelable(false)
                    .setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Copies businesses so the adapter holds its own list and redraws every pin. It then updates
     * the existing adapter, creates one centred on location, or shows the empty message. After
     * updateBusinessInformation has nulled the adapter, the next rebuild creates a new one; a
     * refresh or a later page updates the existing one.
     */
    private void buildPlaceList() {
        PlacesAdapter placeAdapter = (PlacesAdapter) listview.getAdapter();

        List<PlaceDetails> tempList = new ArrayList<>();

        tempList.addAll(businesses);
        
        resetViews();

        pinLocationsOnMap();

        if (placeAdapter != null && businesses.size() > 0) {
            placeAdapter.updatePlaceList(tempList);
            // The first result's vicinity serves as the current-location hint.
            locationHint.setText((tempList.get(0)).getVicinity());
        } else if (tempList.size() > 0) {
            placeAdapter = new PlacesAdapter(getActivity(), tempList, location);
            listview.setAdapter(placeAdapter);
            locationHint.setText((tempList.get(0)).getVicinity());
        } else {
            noItemsFound.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }

    /**
     * Pin titles are "index. name", with the index into businesses; for example the fourth place
     * becomes "3. Cafe". TapOnMarkerListener reads that number back to find the place.
     */
    private void pinLocationsOnMap() {
        if (mGoogleMap != null) {
            // Clearing first avoids duplicate pins, because each later page redraws the whole
            // accumulated list.
            mGoogleMap.clear();
            for (int i = 0; i < businesses.size(); i++) {
                Location loc = businesses.get(i).getLocation();
                mGoogleMap.addMarker(getMarker(loc.getLatitude(),
                        loc.getLongitude(), i + ". " + businesses.get(i).getName()));
                mGoogleMap.setOnInfoWindowClickListener(new TapOnMarkerListener());
            }
        }
    }

    private void resetViews() {
        noItemsFound.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when getLocation ran since the last stop: it cancels the update requests
     * registered there and turns off the my-location layer.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;

            if(mGoogleMap != null) {
                mGoogleMap.setMyLocationEnabled(false);
            }
        }
    }

    /**
     * Takes the digits before the first "." in the title as the businesses index; "12. Bakery"
     * gives 12.
     */
    private class TapOnMarkerListener implements GoogleMap.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick(Marker markerWindow) {
            Intent intent = new Intent(getActivity(), DetailsPlaceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String title = markerWindow.getTitle();
            PlaceDetails details = businesses.get(Integer.parseInt(title.substring(0, title.indexOf("."))));
            intent.putExtra("placeid", details.getPlaceId());
            intent.putExtra("title", details.getName());
            intent.putExtra("address", details.getVicinity());

            getActivity().startActivity(intent);
        }
    }

    /**
     * Empty, so the update requests registered in getLocation change nothing; only the last known
     * fix read there is used.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * The list is shared through AppSingleton, so categories loaded by any screen count here.
     */
    private boolean isCategoriesFetched() {
            return AppSingleton.getInstance().getTypes() != null;
    }

    /**
     * Notes the scroll position, then either loads categories first, which calls back here, or
     * requests one page around latitude and longitude. The current token goes into the URL before
     * the scroll listener clears it.
     */
    private void fetchSearchResponse() {
        if (isDeviceConnected()) {
            currentPosition = listview.getFirstVisiblePosition();
            if (!isCategoriesFetched()) {
                loadCategoriesFromServer();
            } else {
                String url = URLBuilder.getSearchURL(latitude, longitude, token, null);
                Log.d("TEST", "URL : " + url);
                JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url,
                        null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Without this key the token keeps its current value, which is empty
                            // after a scroll fetch or a clean-up, so paging stops.
                            if (response.has("next_page_token")) {
                                token = response.getString("next_page_token");
                            }
                            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

                            placeList = placeJsonParser.parse(response);
                            // Each place becomes a PlaceDetails whose id is its position within
                            // this page, appended after the entries from earlier pages.
                            for (int i = 0; i < placeList.size(); i++) {
                                Place place = placeList.get(i);

                                Location destLocation = new Location("point B");

                                double lat = Double.parseDouble(place.mLat);
                                double lng = Double.parseDouble(place.mLng);
                                destLocation.setLatitude(lat);
                                destLocation.setLongitude(lng);

                                PlaceDetails cat = new PlaceDetails(i, place.mPlaceName, place.mVicinity, place.place_id, destLocation);
                                businesses.add(cat);
                            }
                            // Pins and list are not rebuilt here; the claimed-business request
                            // does that when it answers.
                            checkForVerifiedBusinesses();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("volley", "Error: " + error.getMessage());

                        error.printStackTrace();

                        hideProgressDialog();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

                AppController.getInstance().addToRequestQueue(jsonReq);
            }
        } else {
            hideProgressDialog();
            mSwipeRefreshLayout.setRefreshing(false);
            displayToast(getString(R.string.network_not_available), true);
        }
    }

    /**
     * Requests the claimed-business feed and lets ClaimedBusinessParser merge it into businesses
     * before the views are rebuilt. A malformed feed still shows the unmerged results, while a
     * network error rebuilds nothing.
     */
    private void checkForVerifiedBusinesses() {
        if (isDeviceConnected()) {
            JsonObjectRequest jsonReq = new JsonObjectRequest(URLBuilder.getClaimedBusinessURL(),
                    null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // The progress dialog closes as soon as the feed answers, before parsing
                    // starts.
                    hideProgressDialog();
                    try {

                        ClaimedBusinessParser parser = new
                                ClaimedBusinessParser(response.getJSONArray("feed"), businesses);

                        // The parser's list replaces the field, so the next page appends to the
                        // merged list.
                        businesses = parser.getUpdatedList();

                        buildPlaceList();

                        mSwipeRefreshLayout.setRefreshing(false);

                        // Restores the row saved in fetchSearchResponse so a newly loaded page
                        // does not jump back to the top.
                        listview.setSelectionFromTop(currentPosition, 0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        buildPlaceList();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Volley", "Error: " + error.getMessage());
                    hideProgressDialog();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });

            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            hideProgressDialog();
            mSwipeRefreshLayout.setRefreshing(false);
            displayToast(getString(R.string.network_not_available), true);
        }
    }

    /**
     * Every marker built here has the red pin icon; callers override it where needed, as
     * updateBusinessInformation does for the current location.
     */
    private MarkerOptions getMarker(double lat, double lng, String placeName) {

        LatLng latLng = new LatLng(lat, lng);

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(latLng);
        markerOptions.title(placeName);
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.mark_red));

        return markerOptions;
    }

    /**
     * Records the tapped place as recent, then opens getActivityToNavigate's screen with the place
     * id, address and name, and the destination as "lat,lng" text such as "12.5,77.1".
     */
    private class SelectedBusinessListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PlaceDetails placeInfo = (PlaceDetails) parent.getItemAtPosition(position);
            dbClient.insertRecentPlace(placeInfo);
            Intent intent = new Intent(getActivity(), getActivityToNavigate());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("placeid", placeInfo.getPlaceId());
            intent.putExtra("address", placeInfo.getVicinity());
            Location destination = placeInfo.getLocation();
            intent.putExtra("destination", destination.getLatitude() + "," + destination.getLongitude());
            intent.putExtra("title", placeInfo.getName());
            startActivity(intent);
        }
    }

    private class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // Swipe-to-refresh is re-enabled whenever the list is at its top.
            if (firstVisibleItem == 0) {
                mSwipeRefreshLayout.setEnabled(true);
            } else if (token != "" && ((totalItemCount - visibleItemCount) == firstVisibleItem)) {
                showProgressDialog();
                fetchSearchResponse();
                token = "";
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Loads the category list, stores it in AppSingleton and retries fetchSearchResponse. The body
     * must carry "message" and "error": an error of true raises a ValidationException whose
     * message shows as a toast, and a missing key ends in the JSONException branch.
     */
    private void loadCategoriesFromServer() {
        if (isDeviceConnected()) {
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    URLBuilder.getCategoriesURL(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject jsonObj) {
                    if (jsonObj != null) {
                        try {
                            String message = jsonObj.getString("message");
                            final boolean error = jsonObj.getBoolean("error");

                            if (error) {
                                throw new ValidationException(message);
                            }

                            JSONArray categoryArray = jsonObj.getJSONArray("feed");

                            List<SearchType> list = new ArrayList<SearchType>();

                            for (int i = 0; i < categoryArray.length(); i++) {
                                JSONObject categoryObj = categoryArray.getJSONObject(i);
                                SearchType searchType = new SearchType();
                                // A missing key leaves that field of the SearchType unset instead
                                // of failing the whole list.
                                if (categoryObj.has("category_keyword")) {
                                    searchType.setType(categoryObj.getString("category_keyword"));
                                }
                                if (categoryObj.has("category_name")) {
                                    searchType.setDisplayTxt(categoryObj.getString("category_name"));
                                }
                                list.add(i, searchType);
                            }

                            AppSingleton.getInstance().setTypes(list);
                            fetchSearchResponse();

                        } catch (ValidationException ve) {
                            hideProgressDialog();
                            displayToast(ve.getMessage(), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    VolleyLog.d("volley", "Error: " + error.getMessage());
                    hideProgressDialog();
                }
            });

            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            hideProgressDialog();
            displayToast(getString(R.string.network_not_available), true);
        }
    }

    /**
     * Registers this fragment for network updates and reads that provider's last known fix. GPS is
     * tried only when network is off or has no cached fix. A fix found also sets latitude and
     * longitude. Returns null when neither enabled provider has a cached fix.
     */
    public Location getLocation() {

        Log.e("", "get location called---------------");
        // Drops the earlier value (a home location after reset), so only this call's fix counts.
        location = null;
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGPSEnabled && !isNetworkEnabled) {
            // no network provider is enabled
            Log.e("", "No network find");
        } else {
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
                        // Saved under latvalue and longvalue, which are separate from the lat and
                        // lng keys that hold the home location.
                        prefManager.setPreference("latvalue", lattmp);
                        prefManager.setPreference("longvalue", longtmp);
                    }
                }
            }
            // if GPS Enabled get lat/long using GPS Services
            if (isGPSEnabled && location == null) {
                // Runs only when the network provider gave no fix, so a cached network fix is used
                // even if GPS is on.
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
        return location;
    }

}
