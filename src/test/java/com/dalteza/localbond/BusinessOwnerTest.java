/*
 * Exercises the business-owner flows of MainActivity under Robolectric against the server at API.
 * TestSupport.fix sets the device location so Home's nearby list has rows. Tests seed a user
 * either by signUp, which creates a fresh server account, or by signIn as the fixed owner with
 * userid 1. Offers are added and deleted directly through add_offer.php and delete_offer.php,
 * using texts made unique with nanoTime. Helpers chain activities by building each from the Intent
 * its parent started, find rows by the text their views show, and read toasts through the
 * shown-toast count. Gallery is registered under the MediaStore authority so a picked image
 * resolves to a real file path.
 */
package com.dalteza.localbond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.model.Movie;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Claim a business, my businesses, post an update and delete one, from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class BusinessOwnerTest {

	private static final String API = "http://api.example/app/admin/v1/";
	/**
	 * The server's toast text when a place already has a claim.
	 */
	private static final String REFUSED = "This business is already claimed";
	/**
	 * The placeid of the owner's verified business; openUpdates checks that clicking it passes
	 * this id.
	 */
	private static final String PARADISE = "ChIJ_HYD_001";

	@Test
	public void claimBusinessSendsTheClaimAndTheServerRefusesASecond() throws Exception {
		JSONObject user = signUp();
		MainActivity main = main();
		menu(main, R.id.action_claim_business);
		ListView list = (ListView) main.findViewById(R.id.businessList);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The claim screen hides the map and the location bar but keeps the nearby list.
		assertEquals(View.GONE, main.findViewById(R.id.mapView).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.locationLayout).getVisibility());

		ClaimBusiness claim = openClaim(main, list, 0);
		// Opened offline, its categories never load; sent once online again, it asks for one.
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		click(list, 0);
		ClaimBusiness offline = started(main, ClaimBusiness.class).get();
		shadowOf(net).setActiveNetworkInfo(online);
		assertEquals("Please Select Your Business Category", send(offline));
		PlaceDetails place = (PlaceDetails) list.getItemAtPosition(0);
		TextView title = (TextView) claim.findViewById(R.id.email), address = (TextView) claim.findViewById(R.id.phone1);
		assertEquals(place.getName(), title.getText().toString());
		assertEquals(place.getVicinity(), address.getText().toString());
		Spinner spinner = (Spinner) claim.findViewById(R.id.spinner2);
		// The spinner has a prompt at row 0 followed by the categories, eight rows in all; row 2
		// is Cafes.
		assertEquals(8, spinner.getCount());
		assertEquals("Choose Your Business category", text(spinner.getAdapter().getView(0, null, spinner), R.id.from));
		assertEquals("Cafes", text(spinner.getAdapter().getView(2, null, spinner), R.id.from));
		// While the prompt is still selected, the category check fails before title and address
		// are looked at.
		assertEquals("Please Select Your Business Category", send(claim));
		spinner.setSelection(2);
		title.setText("");
		assertEquals("Please Enter Business Title", send(claim));
		title.setText(place.getName());
		address.setText("");
		assertEquals("Please Enter Business Address", send(claim));
		address.setText(place.getVicinity());

		// Rows claimed by earlier runs are refused; the first free one is claimed.
		String message = send(claim);
		// Each refusal moves to the next nearby row, until one claim is accepted.
		for (int row = 1; message.equals(REFUSED); row++) {
			claim = openClaim(main, list, row);
			place = (PlaceDetails) list.getItemAtPosition(row);
			((Spinner) claim.findViewById(R.id.spinner2)).setSelection(2);
			message = send(claim);
		}
		assertEquals("Your claim is sent; it shows once it is verified", message);
		// The new user's only business is the place just claimed, held with status 0 until it is
		// verified.
		JSONObject held = new JSONObject(get("businesses.php?userid=" + user.getString("userid")))
				.getJSONArray("feed").getJSONObject(0);
		assertEquals(place.getPlaceId(), held.getString("placeid"));
		assertEquals(place.getName(), held.getString("business_name"));
		assertEquals(0, held.getInt("status"));
		// A second claim of the same place is refused, even from its own claimer.
		assertEquals(REFUSED, send(claim));
	}

	@Test
	public void myBusinessesShowsBadgesAndOpensOnlyVerifiedOnes() throws Exception {
		signIn("1", "Ravi Owner", "9848012345", "owner@localbond.example");
		MainActivity main = main();
		ListView list = myBusinesses(main);
		View paradise = shown(list, row(list, "Paradise Spice Biryani"));
		assertEquals("4-1-12 Bank Street, Koti, Hyderabad, Telangana 500095, India", text(paradise, R.id.to));
		// Badges are compared by the drawable resource each background was created from: success
		// for verified, progress for unverified.
		assertEquals(R.drawable.success, shadowOf(paradise.findViewById(R.id.distance).getBackground()).getCreatedFromResId());
		int greenLeaf = row(list, "Green Leaf Cafe");
		assertEquals(R.drawable.progress, shadowOf(shown(list, greenLeaf).findViewById(R.id.distance).getBackground())
				.getCreatedFromResId());
		// Tapping an unverified business only shows a toast and starts nothing.
		assertEquals(main.getString(R.string.business_not_activated), toastAfter(() -> click(list, greenLeaf)));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		String plain = "No picture " + System.nanoTime();
		get("add_offer.php?placeid=" + PARADISE + "&userId=1&description=" + URLEncoder.encode(plain, "UTF-8"));
		UpdatedOffersList updates = openUpdates(main, list).get();
		assertEquals("Your Updates", updates.getActionBar().getTitle());
		ListView offers = (ListView) updates.findViewById(R.id.offersList);
		row(offers, "20% off family biryani packs every weekend");
		row(offers, "Free double ka meetha with every dinner above Rs 500");

		// A row without a picture, recycled for an offer with one, shows its picture.
		int bare = row(offers, plain);
		// getView without a convertView inflates a new row bound to the offer without a picture;
		// that offer is then deleted on the server.
		View recycled = offers.getAdapter().getView(bare, null, offers);
		get("delete_offer.php?ofid=" + ((Movie) offers.getItemAtPosition(bare)).getId());
		assertEquals(View.GONE, recycled.findViewById(R.id.thumbnail).getVisibility());
		// Rebinding the same view to an offer with a picture checks that the thumbnail is made
		// visible again.
		offers.getAdapter().getView(row(offers, "20% off family biryani packs every weekend"), recycled, offers);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.thumbnail).getVisibility());
	}

	@Test
	public void emptyStatesShowTheirLabels() throws Exception {
		signUp();
		MainActivity main = main();
		menu(main, R.id.action_my_businesses);
		// A new account has no businesses, so the empty label shows and offerList is hidden.
		TestSupport.waitFor(() -> main.findViewById(R.id.noItemsFound).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.offerList).getVisibility());

		// A verified business with no updates yet, as OffersBusinessList opens it; then its first one.
		String placeId = "ChIJ_EMPTY_" + System.nanoTime(), description = "First update " + System.nanoTime();
		// Built directly with the extras that OffersBusinessList would pass, using a unique
		// placeid so it has no offers.
		ActivityController<UpdatedOffersList> controller = Robolectric.buildActivity(UpdatedOffersList.class,
				new Intent().putExtra("placeid", placeId).putExtra("title", "New Place").putExtra("address", "Koti")).setup();
		View label = controller.get().findViewById(R.id.noUpdatesLbl);
		ListView offers = (ListView) controller.get().findViewById(R.id.offersList);
		TestSupport.waitFor(() -> label.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, offers.getVisibility());
		get("add_offer.php?placeid=" + placeId + "&description=" + URLEncoder.encode(description, "UTF-8"));
		// Pausing and resuming reloads the offers, so the one just added appears and the label
		// hides.
		controller.pause().resume();
		TestSupport.waitFor(() -> offers.getAdapter() != null);
		assertEquals(View.VISIBLE, offers.getVisibility());
		assertEquals(View.GONE, label.getVisibility());
		row(offers, description);
	}

	@Test
	public void postUpdateUploadsThePictureAndShowsTheOffer() throws Exception {
		signIn("1", "Ravi Owner", "9848012345", "owner@localbond.example");
		MainActivity main = main();
		ListView list = myBusinesses(main);
		ActivityController<UpdatedOffersList> updates = openUpdates(main, list);
		updates.get().findViewById(R.id.addOffer).performClick();
		// The list screen is stopped as it would be behind OffersActivity, so the later
		// restart().resume() reloads its offers.
		updates.pause().stop();
		OffersActivity post = started(updates.get(), OffersActivity.class).get();

		post.findViewById(R.id.loadPicture).performClick();
		IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"offer" + System.nanoTime() + ".png");
		picture.getParentFile().mkdirs();
		// A real 8x8 PNG is written so the upload has actual bytes that can later be compared with
		// what the server serves.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
		Uri uri = post.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The pick result carries the Gallery Uri, which OffersActivity resolves to the file's
		// path.
		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		ImageView image = (ImageView) post.findViewById(R.id.imgView);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(image.getDrawable() != null);

		String description = "Weekend thali offer " + System.nanoTime();
		((TextView) post.findViewById(R.id.description)).setText(description);

		// The server fails the first upload with a 500: the screen stays for another try.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> { ex.getRequestBody().readAllBytes(); ex.sendResponseHeaders(500, -1); ex.close(); });
		failing.start();
		ProxySelector direct = ProxySelector.getDefault();
		// Only add_offer.php is routed through the failing server as an HTTP proxy; every other
		// URL goes direct. The finally block restores the default selector and stops the server.
		ProxySelector.setDefault(new ProxySelector() {
			@Override public List<Proxy> select(URI uri) {
				return List.of(uri.getPath().endsWith("add_offer.php") ? new Proxy(Proxy.Type.HTTP, failing.getAddress()) : Proxy.NO_PROXY);
			}
			@Override public void connectFailed(URI uri, SocketAddress address, IOException e) {}
		});
		try {
			post.findViewById(R.id.update).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			// The progress dialog closing marks the end of the failed upload.
			TestSupport.waitFor(() -> !progress.isShowing());
		} finally {
			ProxySelector.setDefault(direct);
			failing.stop(0);
		}
		assertFalse(post.isFinishing());
		// The retry goes to the real server, succeeds and closes the screen.
		post.findViewById(R.id.update).performClick();
		TestSupport.waitFor(post::isFinishing);
		assertEquals(post.getString(R.string.updated_successfully), ShadowToast.getTextOfLatestToast());
		updates.restart().resume();
		ListView offers = (ListView) updates.get().findViewById(R.id.offersList);
		// The new offer comes first in the reloaded list.
		TestSupport.waitFor(() -> ((Movie) offers.getItemAtPosition(0)).getTitle().equals(description));
		Movie offer = (Movie) offers.getItemAtPosition(0);
		try (InputStream served = new URL(offer.getThumbnailUrl()).openStream()) {
			// The thumbnail URL the server returns serves back exactly the uploaded file's bytes.
			assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), served.readAllBytes()));
		}

		// The place's details show it too.
		menu(main, R.id.action_home);
		ListView home = (ListView) main.findViewById(R.id.businessList);
		TestSupport.waitFor(() -> home.getAdapter() != null);
		// The place's details screen lists the same offer; the offer is deleted afterwards.
		click(home, row(home, "Paradise Spice Biryani"));
		DetailsPlaceActivity details = started(main, DetailsPlaceActivity.class).get();
		ListView shown = (ListView) details.findViewById(R.id.list);
		TestSupport.waitFor(() -> shown.getAdapter() != null);
		row(shown, description);
		get("delete_offer.php?ofid=" + offer.getId());
	}

	@Test
	public void swipingAnUpdateAwayDeletesItOnTheServer() throws Exception {
		String description = "Swipe me " + System.nanoTime();
		get("add_offer.php?placeid=" + PARADISE + "&userId=1&description=" + URLEncoder.encode(description, "UTF-8"));
		signIn("1", "Ravi Owner", "9848012345", "owner@localbond.example");
		MainActivity main = main();
		ListView list = myBusinesses(main);
		ListView offers = (ListView) openUpdates(main, list).get().findViewById(R.id.offersList);
		View row = shown(offers, row(offers, description));

		long t = SystemClock.uptimeMillis();
		// y is the vertical middle of the row; width is the list's width.
		float y = row.getTop() + row.getHeight() / 2f, width = offers.getWidth();
		// The gesture goes down at x 10, then eight moves of a tenth of the width each, 20 ms
		// apart, then up at 10 plus 80% of the width. That travel is past half the row's width, so
		// the swipe listener dismisses the row by distance.
		offers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int step = 1; step <= 8; step++) {
			offers.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 10 + step * width / 10, y, 0));
		}
		offers.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, 10 + width * 0.8f, y, 0));
		// Runs a second of main-looper time so the dismiss animation ends and its callback deletes
		// the offer.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		TestSupport.waitFor(() -> "Offer deleted successfully!".equals(ShadowToast.getTextOfLatestToast()));
		// The server's offer list no longer contains the text.
		assertFalse(get("offers.php?placeid=" + PARADISE).contains(description));

		// The reopened screen loads its offers afresh: the owner's other offers remain and the
		// swiped one is gone.
		ListView reloaded = (ListView) openUpdates(main, list).get().findViewById(R.id.offersList);
		row(reloaded, "20% off family biryani packs every weekend");
		for (int i = 0; i < reloaded.getCount(); i++) {
			assertFalse(((Movie) reloaded.getItemAtPosition(i)).getTitle().equals(description));
		}
	}

	/** The phone's media store: an image row inserted with its file path, queried back by its Uri. */
	public static class Gallery extends ContentProvider {
		/**
		 * The n-th inserted path is at index n-1 and is addressed by Uri segment n.
		 */
		private final List<String> paths = new ArrayList<>();

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// For example, the first insert returns .../1, which query maps back to paths[0].
			return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
		}
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The single row holds only the path, so callers must ask for exactly one column.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] {paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
			return cursor;
		}
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public String getType(Uri uri) { return "image/png"; }
	}

	/**
	 * Returns the raw response body of an API call as UTF-8 text.
	 */
	private static String get(String call) throws Exception {
		try (InputStream in = new URL(API + call).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static void signIn(String userId, String name, String phone, String email) {
		TestSupport.signIn(userId, name, phone, email, true);
	}

	private static JSONObject signUp() throws Exception {
		// nanoTime keeps the address unique, so the server never refuses it as already registered.
		String email = "owner" + System.nanoTime() + "@example.test";
		JSONObject user = new JSONObject(get("signup.php?name=New+Owner&phone=9000000000&password=pw&deviceid=&email="
				+ URLEncoder.encode(email, "UTF-8"))).getJSONObject("feed");
		signIn(user.getString("userid"), user.getString("name"), user.getString("phone"), email);
		return user;
	}

	/** MainActivity at Hyderabad, once Home's list has loaded. */
	private static MainActivity main() throws Exception {
		// The network location is fixed before MainActivity starts, so Home searches around these
		// coordinates.
		TestSupport.fix(LocationManager.NETWORK_PROVIDER, 17.3850, 78.4867);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> ((ListView) main.findViewById(R.id.businessList)).getAdapter() != null);
		return main;
	}

	private static void menu(MainActivity main, int id) {
		// MenuBuilder supplies a real Menu for MainActivity to inflate its items into.
		Menu menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(id));
		TestSupport.idle();
	}

	private static ListView myBusinesses(MainActivity main) throws Exception {
		menu(main, R.id.action_my_businesses);
		ListView list = (ListView) main.findViewById(R.id.offerList);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static ActivityController<UpdatedOffersList> openUpdates(MainActivity main, ListView list) throws Exception {
		click(list, row(list, "Paradise Spice Biryani"));
		ActivityController<UpdatedOffersList> controller = started(main, UpdatedOffersList.class);
		assertEquals(PARADISE, controller.getIntent().getStringExtra("placeid"));
		ListView offers = (ListView) controller.get().findViewById(R.id.offersList);
		TestSupport.waitFor(() -> offers.getAdapter() != null);
		return controller;
	}

	private static ClaimBusiness openClaim(MainActivity main, ListView list, int position) throws Exception {
		// Waits until the list has a row at this position before clicking it.
		TestSupport.waitFor(() -> list.getCount() > position);
		click(list, position);
		ClaimBusiness claim = started(main, ClaimBusiness.class).get();
		TestSupport.waitFor(() -> ((Spinner) claim.findViewById(R.id.spinner2)).getAdapter() != null);
		return claim;
	}

	/** The activity that from started, set up from the Intent it started it with. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// Consumes the next started Intent and checks its target class before building the
		// activity from it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** The position of the list's row that shows this text, once the list shows it. */
	private static int row(ListView list, String text) throws Exception {
		// found is an array so the lambda can write to it. Each poll builds every row fresh with
		// getView and stops at the first row whose views contain the text.
		int[] found = {-1};
		TestSupport.waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getCount() && found[0] < 0; i++) {
				found[0] = texts(list.getAdapter().getView(i, null, list)).contains(text) ? i : -1;
			}
			return found[0] >= 0;
		});
		return found[0];
	}

	/** Scrolls the row into view and returns its view. */
	private static View shown(ListView list, int position) {
		// setSelection scrolls the row into view, and idle lets layout run before the child index
		// is computed from the first visible position.
		list.setSelection(position);
		TestSupport.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void click(ListView list, int position) {
		// Clicks through performItemClick with the row's shown view, position and id, as a tap
		// would.
		list.performItemClick(shown(list, position), position, list.getItemIdAtPosition(position));
	}

	/**
	 * Collects the text of the view and of all its descendants, depth-first.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String send(ClaimBusiness claim) throws Exception {
		return toastAfter(claim.findViewById(R.id.btn_send)::performClick);
	}

	private static String toastAfter(Runnable tap) throws Exception {
		// The count is taken before the tap, so only a toast caused by the tap is returned.
		int shown = ShadowToast.shownToastCount();
		tap.run();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}
}
