/*
 * Exercises place finding under Robolectric against the HTTP backend at API. Each test signs up a
 * new user through signup.php, signs in through TestSupport, sets a device location on the shadow
 * LocationManager and builds MainActivity. It then reads rows through their adapters, taps rows
 * and map info windows, and checks the intents that open DetailsPlaceActivity, PropertiesMap or
 * SelectLocationActivity. State outlives a single screen in singletons reached through getInstance
 * (preferences, recent places, the request queue, AppSingleton's types), which is why signIn
 * clears the types. Waits poll with TestSupport.waitFor or settle because replies come from
 * network calls, and the get helper seeds and checks the backend directly, e.g. through
 * favorites.php.
 */
package com.dalteza.localbond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.database.DatabaseClient;
import com.dalteza.localbond.util.AppSingleton;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.view.SelectLocationActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

/**
 * Finding places: Home, change location, category search, details, favorites and recent,
 * run from MainActivity against the backend stand-in; the fix comes from Robolectric's location
 * manager, and names from the test's own geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesTest.NamedGeocoder.class)
public class PlacesTest {

	/**
	 * Base URL that every backend call in these tests appends a script and its query string to.
	 */
	private static final String API = "http://api.example/app/admin/v1/";
	/**
	 * Latitude and longitude given to the device in most tests; row distances are measured from
	 * here, e.g. 0.06 km to the nearest place.
	 */
	private static final double LAT = 17.3850, LNG = 78.4867;

	private LocationManager locations;
	/**
	 * The id signup returns, used in the favorites queries that check what the app stored.
	 */
	private String userId;

	@Before
	public void signIn() throws Exception {
		// nanoTime makes the email different on each call, so no two runs sign up with the same
		// address.
		String email = "places" + System.nanoTime() + "@t.example";
		// The reply is JSON whose "feed" object carries the new user's id.
		JSONObject feed = new JSONObject(get(API + "signup.php?name=Places&phone=1&password=p&deviceid=&email=" + email))
				.getJSONObject("feed");
		userId = feed.getString("userid");
		TestSupport.signIn(userId, "Places", "1", email, true);
		AppSingleton.getInstance().setTypes(null); // as in a new process
		// Held for the helpers and tests that switch providers on and off.
		locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
	}

	@Test
	public void homeListsPlacesNearestFirstWithBadgesAndMarkers() throws Exception {
		fix(LocationManager.NETWORK_PROVIDER, LAT, LNG);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = loaded(main, R.id.businessList);

		// The first page of Home holds 20 places.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(Arrays.asList("Any Time Cash ATM, Koti", "Koti Main Road, Hyderabad", "0.06 km"), row(list, 0));
		assertEquals("Koti Main Road, Hyderabad", text(main, R.id.currentLocationTv));
		// Distances must not decrease down the list, so each row is compared with the one before,
		// starting from 0.
		double last = 0;
		GoogleMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
		assertEquals(20, map.getMarkers().size());
		// For each row: the badge shows only on the one named place, and marker i is titled with
		// its index and the row's name, e.g. "0. Any Time Cash ATM, Koti".
		for (int i = 0; i < 20; i++) {
			assertTrue(km(list, i) >= last);
			last = km(list, i);
			View badge = list.getAdapter().getView(i, null, list).findViewById(R.id.identity);
			assertEquals(row(list, i).get(0).equals("Paradise Spice Biryani"), badge.getVisibility() == View.VISIBLE);
			assertEquals(i + ". " + row(list, i).get(0), map.getMarkers().get(i).getTitle());
		}

		// Marker 4's info window opens the details of that place, carrying its place id and its
		// plain name as the title.
		map.clickInfoWindow(map.getMarkers().get(4));
		Intent details = next(main, DetailsPlaceActivity.class);
		assertEquals("ChIJ_HYD_001", details.getStringExtra("placeid"));
		assertEquals("Paradise Spice Biryani", details.getStringExtra("title"));

		tap(list, 1);
		details = next(main, DetailsPlaceActivity.class);
		assertEquals("ChIJ_HYD_005", details.getStringExtra("placeid"));
		// A tapped row also passes its coordinates as "destination", formatted as lat,lng.
		assertEquals("17.384,78.488", details.getStringExtra("destination"));
	}

	@Test
	public void homePagesAtTheEndAndRefreshStartsAgain() throws Exception {
		fix(LocationManager.NETWORK_PROVIDER, LAT, LNG);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		final ListView list = loaded(main, R.id.businessList);
		String twentieth = row(list, 19).get(0);

		// Selecting row 19, the last of the first page, makes Home load the next page; 31 rows
		// means 11 were appended.
		list.setSelection(19);
		TestSupport.waitFor(() -> count(list) == 31);
		// Appending keeps the existing rows in place, and the first appended row is no nearer than
		// the last row of page one.
		assertEquals(twentieth, row(list, 19).get(0));
		assertTrue(km(list, 20) >= km(list, 19));
		assertEquals("Mall Road ATM", row(list, 30).get(0));
		// The map gains a marker for each appended place, keeping markers and rows equal in
		// number.
		assertEquals(31, ((MapView) main.findViewById(R.id.mapView)).getMap().getMarkers().size());
		// Reaching row 30 and waiting a second loads nothing more, so the end has been reached at
		// 31.
		list.setSelection(30);
		settle(1000);
		assertEquals(31, list.getAdapter().getCount());

		list.setSelection(0);
		// A pull starts again from page one, so the count drops back to 20.
		pull(main.findViewById(R.id.swipeToRefresh));
		TestSupport.waitFor(() -> count(list) == 20);
		assertEquals("Any Time Cash ATM, Koti", row(list, 0).get(0));

		offline(main, controller);
	}

	@Test
	public void homeWithoutFixAsksForLocationServices() throws Exception {
		// With both providers off, the app has no location and asks for one instead of loading.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please turn on Location Services in your phone settings.", shadowOf(dialog).getMessage());
		// The positive button opens the system's location settings screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// No adapter is ever set, since no search was made.
		assertNull(((ListView) main.findViewById(R.id.businessList)).getAdapter());
	}

	@Test
	public void changeLocationSearchesAroundItAndResetReturnsToTheFix() throws Exception {
		// GPS gives the location here, leaving the network provider off.
		fix(LocationManager.GPS_PROVIDER, LAT, LNG);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		final ListView list = loaded(main, R.id.businessList);

		main.findViewById(R.id.changeLocation).performClick();
		SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class,
				next(main, SelectLocationActivity.class)).setup().get();
		// An empty name is refused with a toast before any lookup.
		select.findViewById(R.id.saveLocation).performClick();
		assertEquals("Please Enter Location", ShadowToast.getTextOfLatestToast());
		((EditText) select.findViewById(R.id.locationName)).setText("Atlantis");
		select.findViewById(R.id.saveLocation).performClick();
		assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
		((EditText) select.findViewById(R.id.locationName)).setText(NamedGeocoder.NAME);
		select.findViewById(R.id.saveLocation).performClick();
		assertTrue(select.isFinishing());

		// Back to Home, which searches around the saved location.
		controller.pause().stop().restart().resume();
		// Only one place lies near the saved point, 1.17 km away.
		TestSupport.waitFor(() -> count(list) == 1);
		assertEquals(Arrays.asList("Uppal Highway Fuel Point", "Warangal Highway, Uppal, Hyderabad", "1.17 km"), row(list, 0));
		assertEquals("Warangal Highway, Uppal, Hyderabad", text(main, R.id.currentLocationTv));

		// Reset returns to the device's own location, bringing back the 20 nearest places.
		main.findViewById(R.id.reset).performClick();
		TestSupport.waitFor(() -> count(list) == 20);
		assertEquals(Arrays.asList("Any Time Cash ATM, Koti", "Koti Main Road, Hyderabad", "0.06 km"), row(list, 0));

		// A saved latitude with home location switched on, then a return to Home: the search
		// around that point finds nothing, so the empty notice replaces the list.
		PreferenceManager prefs = PreferenceManager.getInstance();
		prefs.setPreference("lat", "17.0");
		prefs.setPreference("isHomeLocationEnabled", true);
		controller.pause().stop().restart().resume();
		TestSupport.waitFor(() -> main.findViewById(R.id.noItemsFound).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void searchListsOneCategoryAndOpensDetails() throws Exception {
		fix(LocationManager.NETWORK_PROVIDER, LAT, LNG);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		loaded(main, R.id.businessList);

		// The search menu item opens a dialog listing the seven categories.
		main.onOptionsItemSelected(menuItem(main, R.id.action_search));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Restaurants", "Cafes", "Hospitals", "Banks", "ATMs", "Petrol Pumps", "Pharmacies"),
				Arrays.asList((Object[]) shadowOf(dialog).getItems()).stream().map(Object::toString).toList());
		// Tapping Cafes starts PropertiesMap with the query value "cafe".
		tap(dialog.getListView(), 1);
		Intent search = next(main, PropertiesMap.class);
		assertEquals("cafe", search.getStringExtra("search"));

		ActivityController<PropertiesMap> screen = Robolectric.buildActivity(PropertiesMap.class, search).setup();
		final PropertiesMap cafes = screen.get();
		final ListView list = loaded(cafes, R.id.alldirections);
		assertEquals("Cafes", cafes.getActionBar().getTitle());
		List<String> five = Arrays.asList("Sultan Bazar Tea Stall", "Green Leaf Cafe", "Irani Chai Adda",
				"Bookworm Coffee House", "Lakeview Bakery Cafe");
		assertEquals(five, names(list));
		// Distance here, too, is measured from the device location.
		assertEquals("0.37 km", row(list, 0).get(2));

		// The map holds the own-position marker (m0), then the places in the server's order.
		GoogleMap map = ((MapView) cafes.findViewById(R.id.map)).getMap();
		// The own-position marker at index 0 opens nothing when its info window is tapped.
		map.clickInfoWindow(map.getMarkers().get(0));
		assertNull(shadowOf(cafes).getNextStartedActivity());
		opensDetails(cafes, 1, "ChIJ_HYD_013", "Sultan Bazar Tea Stall");
		opensDetails(cafes, 5, "ChIJ_HYD_012", "Lakeview Bakery Cafe");

		// Opening a row's details also records the place as the newest recent place, at index 0.
		tap(list, 2);
		Intent details = next(cafes, DetailsPlaceActivity.class);
		assertEquals("ChIJ_HYD_010", details.getStringExtra("placeid"));
		assertEquals("Irani Chai Adda", details.getStringExtra("title"));
		assertEquals("ChIJ_HYD_010", DatabaseClient.getInstance().getRecentPlaces().get(0).getPlaceId());

		// Back from the details, and pulled: the search starts again from page one, and the map
		// holds the own-position marker and the five places once.
		screen.pause().stop().restart().resume();
		// The wait ends when the progress dialog shown for the reload is gone.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(five, names(list));
		// Six markers means the reload did not add the places again beside the old markers.
		assertEquals(6, map.getMarkers().size());
		opensDetails(cafes, 2, "ChIJ_HYD_009", "Green Leaf Cafe");
		pull(cafes.findViewById(R.id.swipeToRefresh));
		// The indicator stops once the pull's reload has finished.
		TestSupport.waitFor(() -> !((SwipeRefreshLayout) cafes.findViewById(R.id.swipeToRefresh)).isRefreshing());
		assertEquals(five, names(list));
		assertEquals(6, map.getMarkers().size());
		// The own-position marker has an empty title.
		assertEquals("", map.getMarkers().get(0).getTitle());
		opensDetails(cafes, 5, "ChIJ_HYD_012", "Lakeview Bakery Cafe");

		offline(cafes, screen);
	}

	/** Back on the screen with no network: the notice shows and no progress dialog is left up. */
	private static void offline(Activity screen, ActivityController<?> controller) {
		// A null active network makes the screen see itself as offline when it resumes.
		shadowOf((ConnectivityManager) screen.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		controller.pause().stop().restart().resume();
		TestSupport.idle();
		assertEquals(screen.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		// Whatever dialog was last shown must be closed, so no progress dialog stays up while
		// offline.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void detailsShowThePlaceItsOffersDirectionsAndFavorite() throws Exception {
		fix(LocationManager.NETWORK_PROVIDER, LAT, LNG);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		loaded(main, R.id.businessList);
		GoogleMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
		// Marker 4 is the first place, ChIJ_HYD_001, whose details are checked below.
		map.clickInfoWindow(map.getMarkers().get(4));
		Intent intent = next(main, DetailsPlaceActivity.class);
		// Left before its details and offers come (the network held till then): their replies find
		// no screen and break nothing.
		final CountDownLatch held = new CountDownLatch(1);
		// Volley's cache thread calls getCacheKey on each request it takes, so blocking here holds
		// back the requests queued behind this one.
		Request<String> hold = new StringRequest(API, null, null) {
			@Override
			public String getCacheKey() {
				try {
					held.await();
				} catch (InterruptedException e) {
				}
				return super.getCacheKey();
			}
		};
		AppController.getInstance().addToRequestQueue(hold);
		// The details screen is built, so it sends its requests, and torn down while they are
		// held.
		Robolectric.buildActivity(DetailsPlaceActivity.class, intent).setup().pause().stop().destroy();
		// The held request is cancelled and released, and settling lets the held replies be
		// delivered after the screen is gone.
		hold.cancel();
		held.countDown();
		settle(500);
		// A fresh screen from the same intent must still load normally.
		ActivityController<DetailsPlaceActivity> screen = Robolectric.buildActivity(DetailsPlaceActivity.class,
				intent).setup();
		final DetailsPlaceActivity details = screen.get();
		final ListView offers = loaded(details, R.id.list);
		final ImageView photo = (ImageView) details.findViewById(R.id.networkImageView);
		// Waits until the header photo and the first offer's thumbnail have decoded bitmaps.
		settle(() -> shows(photo) && shows((ImageView) offers.getChildAt(0).findViewById(R.id.thumbnail)));

		assertEquals("Paradise Spice Biryani", details.getActionBar().getTitle());
		assertEquals("4-1-12 Bank Street, Koti, Hyderabad, Telangana 500095, India", text(details, R.id.address));
		assertEquals("http://www.paradisespice.example", text(details, R.id.website));
		// Opening hours are joined one day per line, starting with Monday.
		assertTrue(text(details, R.id.timing).startsWith("Monday: 11:00 AM - 11:00 PM\nTuesday:"));
		// The seed's offers of this place (others may post more of their own).
		assertTrue(offers(offers).contains(Arrays.asList("Free double ka meetha with every dinner above Rs 500", "2026-12-05 18:00:00")));
		assertTrue(offers(offers).contains(Arrays.asList("20% off family biryani packs every weekend", "2026-12-01 12:30:00")));

		details.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Spaces in the phone number appear percent-encoded as %20 in the dial intent's data.
		assertEquals("tel:040%202345%206701", dial.getDataString());
		// Back from the dialer, the offers are listed once.
		final boolean[] reloaded = { false };
		offers.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloaded[0] = true;
			}
		});
		screen.pause().stop().restart().resume();
		TestSupport.waitFor(() -> reloaded[0]);
		// Equal sizes of the list and its set mean no offer appears twice after the reload.
		assertEquals(offers(offers).size(), new HashSet<List<String>>(offers(offers)).size());

		details.onOptionsItemSelected(menuItem(details, R.id.action_directions));
		// Directions open a maps URL whose daddr holds the place's coordinates.
		assertEquals("http://maps.google.com/maps?f=d&daddr=17.3871,78.489",
				shadowOf(details).getNextStartedActivity().getDataString());
		details.onOptionsItemSelected(menuItem(details, R.id.action_favorite));
		TestSupport.waitFor(() -> "Added to favorites".equals(ShadowToast.getTextOfLatestToast()));
		// The backend's favorites for this user now contain the place.
		assertTrue(get(API + "favorites.php?userid=" + userId).contains("\"place_id\":\"ChIJ_HYD_001\""));
	}

	@Test
	public void detailsHideWhatThePlaceLacks() throws Exception {
		fix(LocationManager.NETWORK_PROVIDER, LAT, LNG);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = loaded(main, R.id.businessList);
		// The row is found by name, since its position depends on distance.
		tap(home, names(home).indexOf("Abids Curry Point"));
		ActivityController<DetailsPlaceActivity> screen = Robolectric.buildActivity(DetailsPlaceActivity.class,
				next(main, DetailsPlaceActivity.class)).setup();
		final DetailsPlaceActivity details = screen.get();
		// Both conditions are needed: the empty notice and the loaded name show that details and
		// offers have both arrived.
		TestSupport.waitFor(() -> details.findViewById(R.id.noItemsFound).getVisibility() == View.VISIBLE
				&& text(details, R.id.name).equals("Abids Curry Point"));
		assertEquals("No offers yet", ShadowToast.getTextOfLatestToast());
		// Each field the place lacks is hidden together with its label.
		for (int id : new int[] { R.id.phone, R.id.phoneLbl, R.id.website, R.id.websiteLbl, R.id.timing, R.id.timingLbl }) {
			assertEquals(View.GONE, details.findViewById(id).getVisibility());
		}
		assertEquals("No updates yet.", text(details, R.id.noItemsFound));
		assertEquals(View.GONE, details.findViewById(R.id.list).getVisibility());
		// After a short wait no bitmap has been set, because the place has no photo.
		settle(300);
		assertFalse(shows((ImageView) details.findViewById(R.id.networkImageView)));

		// Its first update, posted while the screen was left: back, it is listed.
		String placeId = details.getIntent().getStringExtra("placeid");
		get(API + "add_offer.php?userId=1&description=Opening+week&placeid=" + placeId);
		// The finally block deletes the offer listed first for the place, so later runs again find
		// the place with no offers.
		try {
			screen.pause().stop().restart().resume();
			TestSupport.waitFor(() -> details.findViewById(R.id.list).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, details.findViewById(R.id.noItemsFound).getVisibility());
			assertEquals("Opening week", offers((ListView) details.findViewById(R.id.list)).get(0).get(0));
		} finally {
			get(API + "delete_offer.php?ofid=" + new JSONObject(get(API + "offers.php?placeid=" + placeId))
					.getJSONArray("feed").getJSONObject(0).getString("ofid"));
		}
	}

	@Test
	public void favoritesListOpenRemoveSwipeAndRefresh() throws Exception {
		// Two favorites are stored on the backend before the screen is opened.
		favorite("ChIJ_HYD_015", "City Care Hospital", "Boggulkunta, Hyderabad");
		favorite("ChIJ_HYD_034", "WellCare Pharmacy", "Abids, Hyderabad");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onOptionsItemSelected(menuItem(main, R.id.action_favorites));
		final ListView list = loaded(main, R.id.favorites);
		assertEquals(Arrays.asList("City Care Hospital", "Boggulkunta, Hyderabad"), texts(list.getChildAt(0), R.id.from, R.id.to));
		assertEquals(2, list.getAdapter().getCount());

		tap(list, 0);
		Intent intent = next(main, DetailsPlaceActivity.class);
		// A row opened from Favorites passes fav as true, which makes the details menu offer
		// removal.
		assertTrue(intent.getBooleanExtra("fav", false));
		assertEquals("ChIJ_HYD_015", intent.getStringExtra("placeid"));
		DetailsPlaceActivity details = Robolectric.buildActivity(DetailsPlaceActivity.class, intent).setup().get();
		MenuItem remove = menuItem(details, R.id.action_favorite);
		assertEquals("Remove favorite", remove.getTitle().toString());
		details.onOptionsItemSelected(remove);
		TestSupport.waitFor(() -> "Removed from favorites".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(get(API + "favorites.php?userid=" + userId).contains("ChIJ_HYD_015"));

		// After removal from the details screen, a pull shows one favorite left.
		pull(main.findViewById(R.id.swipeToRefresh));
		TestSupport.waitFor(() -> count(list) == 1);
		// Swiping drops the row from the adapter at once, while the backend is updated a little
		// later, hence the wait.
		swipe(list, 0);
		assertEquals(0, list.getAdapter().getCount());
		TestSupport.waitFor(() -> get(API + "favorites.php?userid=" + userId).contains("No favorites yet"));

		// With no favorites left, a pull shows the empty notice and the indicator stops.
		pull(main.findViewById(R.id.swipeToRefresh));
		TestSupport.waitFor(() -> main.findViewById(R.id.noItemsFound).getVisibility() == View.VISIBLE);
		assertEquals("No favorites yet.", text(main, R.id.noItemsFound));
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipeToRefresh);
		assertFalse(refresh.isRefreshing());

		// A favorite added since: the next pull shows the list again.
		favorite("ChIJ_HYD_034", "WellCare Pharmacy", "Abids, Hyderabad");
		pull(refresh);
		TestSupport.waitFor(() -> count(list) == 1 && !refresh.isRefreshing());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.noItemsFound).getVisibility());

		// The connection fails during a pull: the indicator stops.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		try {
			pull(refresh);
			TestSupport.waitFor(() -> !refresh.isRefreshing());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}

		// A row swiped away just before leaving the screen is still removed on the server.
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Tasks are collected instead of run, so the swipe's backend call is still pending when
		// the screen is left.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		swipe(list, 0);
		main.onOptionsItemSelected(menuItem(main, R.id.action_recent));
		TestSupport.idle();
		// The collected tasks run only after the switch to Recent.
		tasks.forEach(Runnable::run);
		TestSupport.idle();
		assertTrue(get(API + "favorites.php?userid=" + userId).contains("No favorites yet"));

		// No network: favorites say so and neither the dialog nor a pull's indicator stays.
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored below.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		main.onOptionsItemSelected(menuItem(main, R.id.action_favorites));
		TestSupport.idle();
		assertEquals(main.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		final SwipeRefreshLayout offline = (SwipeRefreshLayout) main.findViewById(R.id.swipeToRefresh);
		pull(offline);
		TestSupport.idle();
		// The pull made while offline leaves no indicator running.
		assertFalse(offline.isRefreshing());

		// Online again, the first favorites of a pull come after the user has left the screen.
		shadowOf(network).setActiveNetworkInfo(online);
		favorite("ChIJ_HYD_034", "WellCare Pharmacy", "Abids, Hyderabad");
		MenuItem recent = menuItem(main, R.id.action_recent);
		// The pull starts and the screen is left at once, so its reply arrives after the switch to
		// Recent.
		pull(offline);
		main.onOptionsItemSelected(recent);
		TestSupport.waitFor(() -> !offline.isRefreshing());
	}

	@Test
	public void recentListsOpenedPlacesNewestFirstOnce() throws Exception {
		fix(LocationManager.NETWORK_PROVIDER, LAT, LNG);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView home = loaded(main, R.id.businessList);
		// Rows 0, 4, 1 and 4 are opened in that order; row 4 twice, so it appears once and newest:
		// row 4, row 1, then row 0.
		tap(home, 0);
		tap(home, 4);
		tap(home, 1);
		tap(home, 4);
		main.onOptionsItemSelected(menuItem(main, R.id.action_recent));
		TestSupport.idle();
		// The recent list lives in a separate ListView, R.id.listView.
		ListView list = (ListView) main.findViewById(R.id.listView);
		assertEquals(Arrays.asList("Paradise Spice Biryani", "Koti Thali Mess", "Any Time Cash ATM, Koti"), names(list));

		tap(list, 1);
		assertEquals("ChIJ_HYD_005", next(main, DetailsPlaceActivity.class).getStringExtra("placeid"));
		// A swipe removes the place from Recent, and reopening Recent shows the removal was
		// stored.
		swipe(list, 1);
		assertEquals(Arrays.asList("Paradise Spice Biryani", "Any Time Cash ATM, Koti"), names(list));
		main.onOptionsItemSelected(menuItem(main, R.id.action_recent));
		TestSupport.idle();
		list = (ListView) main.findViewById(R.id.listView);
		assertEquals(Arrays.asList("Paradise Spice Biryani", "Any Time Cash ATM, Koti"), names(list));

		main.findViewById(R.id.clearAll).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is labelled NO and keeps the list, as the stored count of 2 shows.
		assertEquals("NO", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(2, DatabaseClient.getInstance().getRecentPlaces().size());
		main.findViewById(R.id.clearAll).performClick();
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is labelled YES and clears every recent place.
		assertEquals("YES", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.noItemsFound).getVisibility());
		assertEquals("No recently viewed places.", text(main, R.id.noItemsFound));
		assertEquals(0, DatabaseClient.getInstance().getRecentPlaces().size());

		// A place opened from a search since: back on Recent, the list shows it.
		main.onOptionsItemSelected(menuItem(main, R.id.action_search));
		tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
		PropertiesMap cafes = Robolectric.buildActivity(PropertiesMap.class, next(main, PropertiesMap.class)).setup().get();
		// Opening the first cafe's details records it as a recent place.
		tap(loaded(cafes, R.id.alldirections), 0);
		controller.pause().stop().restart().resume();
		TestSupport.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.recentItems).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.noItemsFound).getVisibility());
		// The ListView found earlier is the one updated on return, now holding only the new place.
		assertEquals(Arrays.asList("Sultan Bazar Tea Stall"), names(list));
	}

	// ---- helpers ----

	/** A fix from the provider; GPS is on, and the network provider only when it gives the fix. */
	private void fix(String provider, double lat, double lng) {
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, provider.equals(LocationManager.NETWORK_PROVIDER));
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// TestSupport receives the coordinates for the given provider.
		TestSupport.fix(provider, lat, lng);
	}

	private void favorite(String placeId, String name, String address) throws Exception {
		get(API + "favorite.php?deviceid=&status=1&userid=" + userId + "&placeid=" + placeId
				+ "&name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&address=" + java.net.URLEncoder.encode(address, "UTF-8"));
	}

	/**
	 * Reads the whole reply as UTF-8; a failed connection or an HTTP error status throws.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static ListView loaded(Activity activity, int id) throws Exception {
		// Idling first runs the work the new screen posted before the adapter is checked.
		TestSupport.idle();
		final ListView list = (ListView) activity.findViewById(id);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Idling again lets the list lay out its rows, so callers can use getChildAt.
		TestSupport.idle();
		return list;
	}

	/** Name, vicinity and distance of a row as the list's adapter draws it. */
	private static List<String> row(ListView list, int position) {
		// getView with a null convertView builds a new view, so rows outside the visible range can
		// be read without scrolling.
		return texts(list.getAdapter().getView(position, null, list), R.id.placeName, R.id.vicinity, R.id.distance);
	}

	private static int count(ListView list) {
		// -1 stands for no adapter yet, so polls such as count(list) == 20 can run before the
		// first load.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static double km(ListView list, int position) {
		// "0.06 km" becomes 0.06.
		return Double.parseDouble(row(list, position).get(2).replace(" km", ""));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(row(list, i).get(0));
		}
		return names;
	}

	private static List<String> texts(View row, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static List<List<String>> offers(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The title and releaseYear views hold each offer's text and its date.
			rows.add(texts(list.getAdapter().getView(i, null, list), R.id.title, R.id.releaseYear));
		}
		return rows;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shows(ImageView image) {
		// True only once a decoded bitmap is set; another drawable type, or none, counts as not
		// shown.
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
	}

	private static Intent next(Activity activity, Class<?> screen) {
		// Takes the next started intent, failing if nothing was started or another screen was.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps a map marker's info window and checks that the details of its own place open. */
	private static void opensDetails(Activity screen, int marker, String placeId, String title) {
		GoogleMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
		// The marker title is checked first, so a marker index that points at another place fails
		// before the tap.
		assertEquals(title, map.getMarkers().get(marker).getTitle());
		map.clickInfoWindow(map.getMarkers().get(marker));
		Intent details = next(screen, DetailsPlaceActivity.class);
		assertEquals(placeId, details.getStringExtra("placeid"));
		assertEquals(title, details.getStringExtra("title"));
	}

	/** The real item of the activity's options menu, as its action bar holds it. */
	private static MenuItem menuItem(Activity activity, int id) {
		// Idling lets the action bar build its menu before it is searched.
		TestSupport.idle();
		// Items come from the action bar's own ActionMenuView, so their titles are the ones the
		// activity set, e.g. "Remove favorite".
		Menu menu = findMenu(activity.getWindow().getDecorView());
		return menu.findItem(id);
	}

	private static Menu findMenu(View view) {
		if (view instanceof ActionMenuView) {
			return ((ActionMenuView) view).getMenu();
		}
		// The loop condition also checks for ViewGroup, so a leaf view returns null without
		// looking at children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Menu menu = findMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	/** Taps a row: scrolls it into view and clicks its view. */
	private static void tap(ListView list, int position) {
		list.setSelection(position);
		// Idling lays the selected row out before its child index is computed from the first
		// visible position.
		TestSupport.idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// performItemClick calls the list's item click listener as a real tap would.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Swipes a row off to the right and lets the slide finish. */
	private static void swipe(ListView list, int position) throws Exception {
		list.setSelection(position);
		TestSupport.idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The gesture runs along the row's vertical middle.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down at x 10, moves every 40 px up to the list's width, then up at the width after 1000
		// ms; every event shares the down time t.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 40; x <= list.getWidth(); x += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
		// A second of frames lets the slide-out animation finish.
		settle(1000);
	}

	/** A pull-down ends in the layout's OnRefreshListener; its drag animation needs frames drawn. */
	private static void pull(View layout) throws Exception {
		// The listener is read from SwipeRefreshLayout's private field mListener and called
		// directly, so no drag has to be animated.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/** Runs the main looper with its clock moving (animations, Volley's batched images). */
	private static void settle(Callable<Boolean> condition) throws Exception {
		// The 10-second deadline is wall-clock time; each pass moves the main looper 50 ms and
		// sleeps 20 ms so threads off the main looper can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	private static void settle(long millis) throws Exception {
		// Steps of 50 ms of looper time, each matched by a 50 ms sleep, e.g. settle(1000) makes 20
		// steps.
		for (long t = 0; t < millis; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/**
	 * The device's geocoder, which is the host's part (Robolectric's answers only the listener form
	 * of getFromLocationName): it knows one name of the test's own, beside Uppal's seed places.
	 */
	@Implements(Geocoder.class)
	public static class NamedGeocoder {
		/**
		 * The only name this geocoder resolves; SelectLocationActivity is given it in the
		 * change-location test.
		 */
		static final String NAME = "Uppal Test Junction";

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			// Any other name gives an empty list, which the app reports as "Location not found".
			List<Address> found = new ArrayList<Address>();
			if (locationName.equals(NAME)) {
				Address address = new Address(Locale.US);
				address.setLatitude(17.401);
				address.setLongitude(78.57);
				found.add(address);
			}
			return found;
		}
	}
}
