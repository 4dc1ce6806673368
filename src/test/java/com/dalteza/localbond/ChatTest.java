/*
 * Robolectric tests drive the owner's chat flow: sign in, choose Chat from MainActivity's options
 * menu, pick a business, pick a customer, and read or send in the conversation. Each tap that
 * leaves a screen is followed by next(), which takes the intent that screen started and builds the
 * target activity from it. loaded() waits for a list's adapter, because lists are filled only
 * after data arrives. Sign-in, the location fix and PreferenceManager values are shared global
 * state that each test sets up through TestSupport before building screens.
 */
package com.dalteza.localbond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteza.localbond.adapterold.UserChatAdapter;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.util.PreferenceManager;

/** The owner's chat screens, from MainActivity's Chat menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * The exact name that click() matches against PlaceDetails.getName() in the business list.
	 */
	private static final String PARADISE = "Paradise Spice Biryani";
	/**
	 * Image messages sent from the chat are expected to point under this prefix; the adapter test
	 * also builds its image URL from it.
	 */
	private static final String UPLOADS = "http://app-backend.example/app/admin/v1/uploads/";

	/** Signed in as a log-in stores it, on a phone with a Hyderabad fix; menu Chat. */
	private static ChatUserListActivity chatMenu(String userid, String name, String email) throws Exception {
		// The sign-in and fix are in place before MainActivity is built, because setup() runs its
		// create, start and resume at once.
		TestSupport.signIn(userid, name, "9848012345", email, true);
		TestSupport.fix(LocationManager.NETWORK_PROVIDER, 17.38504, 78.48673);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Selects the Chat item as a menu tap would; it returns true only when the item was
		// handled.
		assertTrue(main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_chat, 0));
		return next(main, ChatUserListActivity.class).get();
	}

	/** The owner's chat with Asha Rao: Chat, Paradise Spice Biryani, Asha Rao. */
	private static ActivityController<ChartActivity> ashaChat() throws Exception {
		ChatUserListActivity list = chatMenu("1", "Ravi Owner", "owner@localbond.example");
		ChatUsers users = next(click(list, PARADISE), ChatUsers.class).get();
		ActivityController<ChartActivity> chat = next(click(users, "Asha Rao"), ChartActivity.class);
		// Waiting here lets every caller read conversation rows straight away.
		loaded(chat.get());
		return chat;
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen can be taken only once; peekNextStartedActivity, used elsewhere, leaves it in
		// place.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// If nothing was started, intent is null and the test fails here with a
		// NullPointerException.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the captured intent keeps its extras, such as placeid and uid, which the
		// tests check later.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static ListView loaded(Activity activity) throws Exception {
		// The conversation screen uses list1, while the business and customer lists both use
		// offerList.
		ListView list = (ListView) activity.findViewById(activity instanceof ChartActivity ? R.id.list1 : R.id.offerList);
		// Polls until the screen has set an adapter, which happens only once its data has arrived.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Scrolls to a row and returns it as the list shows it. */
	private static View shown(ListView list, int position) {
		// ListView only makes views for rows on screen, so it scrolls first and lets layout run;
		// for position 12 with first visible row 9, the child index is 3.
		list.setSelection(position);
		TestSupport.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static int named(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			// Every item is cast to PlaceDetails, and the first exact match wins.
			if (name.equals(((PlaceDetails) list.getItemAtPosition(i)).getName())) {
				return i;
			}
		}
		// A missing row fails with its name rather than returning an index.
		throw new AssertionError(name + " not listed");
	}

	/** Taps the row of that name; returns the screen. */
	private static Activity click(Activity activity, String name) throws Exception {
		ListView list = loaded(activity);
		int i = named(list, name);
		// Passing the row view, position and id reaches the list's item click listener as a real
		// tap would.
		list.performItemClick(shown(list, i), i, list.getItemIdAtPosition(i));
		// Returning the activity lets the call sit inside next().
		return activity;
	}

	/** Positions of the messages that match, in order. */
	private static List<Integer> matching(ListView list, Predicate<PlaceDetails> which) {
		List<Integer> found = new ArrayList<Integer>();
		for (int i = 0; i < list.getCount(); i++) {
			if (which.test((PlaceDetails) list.getItemAtPosition(i))) {
				found.add(i);
			}
		}
		return found;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void clickAttachment(ChartActivity chat, int item) {
		// The file button opens a dialog of attachment choices, and the item id is then clicked in
		// the newest dialog.
		chat.findViewById(R.id.file).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	/** Runs the looper with its clock going until Volley's image loader has set the image. */
	private static Bitmap image(ImageView view) throws Exception {
		TestSupport.waitFor(() -> {
			// idleFor moves the looper clock forward 50 ms on each poll so delayed callbacks run;
			// a plain idle would not move time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return view.getDrawable() != null;
		});
		// Assumes the loader set a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Answers the attachment item with the result; the reloaded chat shows one image more, of that size. */
	private static ChartActivity upload(ChartActivity chat, int item, Intent result, String size) throws Exception {
		// Counts image rows before the upload, so the new image is the one at index before; with 2
		// earlier images, at has 3 entries and at.get(2) is the new one.
		Predicate<PlaceDetails> img = m -> "img".equals(m.getmytype());
		int before = matching(loaded(chat), img).size();
		clickAttachment(chat, item);
		// Delivers the result to onActivityResult for the intent that the attachment item started.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, result);
		// Uses peek so that next() below can still take the reload intent.
		TestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		ChartActivity reloaded = next(chat, ChartActivity.class).get();
		List<Integer> at = matching(loaded(reloaded), img);
		assertEquals(before + 1, at.size());
		Bitmap shownImage = image((ImageView) shown(loaded(reloaded), at.get(before)).findViewById(R.id.imageone));
		// Size is compared as "WIDTHxHEIGHT", e.g. "12x7".
		assertEquals(size, shownImage.getWidth() + "x" + shownImage.getHeight());
		return reloaded;
	}

	@Test
	public void chatMenuListsBusinessesTheirUsersAndTheConversation() throws Exception {
		ChatUserListActivity list = chatMenu("1", "Ravi Owner", "owner@localbond.example");
		assertEquals("Select Business", list.getActionBar().getTitle());
		ChatUsers users = next(click(list, PARADISE), ChatUsers.class).get();
		// The business's place id travels to the customer list as the placeid extra.
		assertEquals("ChIJ_HYD_001", users.getIntent().getStringExtra("placeid"));
		assertEquals(PARADISE, users.getActionBar().getTitle());
		ListView userList = loaded(users);
		View asha = shown(userList, named(userList, "Asha Rao"));
		assertEquals("Asha Rao", text(asha, R.id.from));
		// The second line only has to be non-empty, since its text depends on the latest message.
		assertTrue(text(asha, R.id.to).length() > 0);

		ChartActivity chat = next(click(users, "Asha Rao"), ChartActivity.class).get();
		// uid carries the chosen customer to the conversation screen.
		assertEquals(2, chat.getIntent().getIntExtra("uid", 0));
		assertEquals("Asha Rao", chat.getActionBar().getTitle());
		ListView rows = loaded(chat);
		View first = shown(rows, 0);
		// A customer's message sits on the "two" side with the initial A; the owner's reply sits
		// on the "one" side with P.
		assertEquals("Hi, do you take table bookings for Saturday evening?", text(first, R.id.texttwo));
		assertEquals("2026-12-08 10:15:00", text(first, R.id.txttwo));
		assertEquals("A", text(first, R.id.imgtwo));
		View second = shown(rows, 1);
		assertEquals("Hello Asha, yes we do. How many guests?", text(second, R.id.textone));
		assertEquals("2026-12-08 10:20:00", text(second, R.id.txtone));
		assertEquals("P", text(second, R.id.imgone));

		// Home, then back, from the conversation and from the users.
		View home = chat.getWindow().getDecorView().findViewById(android.R.id.home);
		// The home view's grandparent is the clickable Up container in the action bar, so clicking
		// it fires home.
		assertTrue(((View) home.getParent().getParent()).performClick());
		Intent up = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatUsers.class.getName(), up.getComponent().getClassName());
		// Up from the conversation keeps placeid so the customer list can reload that business.
		assertEquals("ChIJ_HYD_001", up.getStringExtra("placeid"));
		// Back also starts ChatUsers with the same placeid; it does not just finish.
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("ChIJ_HYD_001", next(chat, ChatUsers.class).get().getIntent().getStringExtra("placeid"));
		home = users.getWindow().getDecorView().findViewById(android.R.id.home);
		assertTrue(((View) home.getParent().getParent()).performClick());
		// Up from the customer list, and then Back, both return to the business list.
		next(users, ChatUserListActivity.class);
		users.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(users, ChatUserListActivity.class);
	}

	@Test
	public void sendTextNeedsAMessageShowsAtOnceAndAfterReload() throws Exception {
		ActivityController<ChartActivity> controller = ashaChat();
		ChartActivity chat = controller.get();
		ListView rows = loaded(chat);
		EditText message = (EditText) chat.findViewById(R.id.textthree);
		message.requestFocus();
		// Makes the shadow report the message field as focused when send is tapped.
		shadowOf(chat).setCurrentFocus(message);
		chat.findViewById(R.id.btn).performClick();
		// Idling lets the toast post before it is read.
		TestSupport.idle();
		assertEquals("Please Enter message", ShadowToast.getTextOfLatestToast());

		// nanoTime keeps the text unique across runs, so the match below finds exactly one stored
		// copy.
		String sent = "Table for six confirmed " + System.nanoTime();
		message.setText(sent);
		int count = rows.getCount();
		chat.findViewById(R.id.btn).performClick();
		// The sent row is appended on screen before any reload.
		TestSupport.waitFor(() -> rows.getCount() > count);
		View row = shown(rows, rows.getCount() - 1);
		assertEquals(sent, text(row, R.id.textone));
		// "just now" marks the row that was added locally, not the copy loaded from the server.
		assertEquals("just now", text(row, R.id.txtone));
		assertEquals("P", text(row, R.id.imgone));

		// Pause and resume reload the conversation; the predicate skips the "just now" row, so it
		// waits for the stored copy.
		controller.pause().resume();
		Predicate<PlaceDetails> stored = m -> sent.equals(m.getumessage()) && !"just now".equals(m.getcreate_date());
		TestSupport.waitFor(() -> matching(rows, stored).size() == 1);
		assertEquals(sent, text(shown(rows, matching(rows, stored).get(0)), R.id.textone));
	}

	@Test
	public void shareLocationSendsHomeFixAsMapRowThatOpensDirections() throws Exception {
		ChartActivity chat = ashaChat().get();
		// The fix is kept as the string given to TestSupport.fix.
		assertEquals("17.38504", PreferenceManager.getInstance().getString("latvalue", ""));
		// Map rows carry the shorter form 17.385 and 78.4867, and these are exact string matches.
		Predicate<PlaceDetails> homeFix = m -> "map".equals(m.getmytype())
				&& "17.385".equals(m.getlatitude()) && "78.4867".equals(m.getlongitude());
		// Earlier runs may already have map rows at this fix, so the check below needs more rows
		// than before rather than exactly one.
		int before = matching(loaded(chat), homeFix).size();
		clickAttachment(chat, R.id.sharelocation);
		// Sharing a location ends by starting a fresh ChartActivity.
		TestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);

		ChartActivity reloaded = next(chat, ChartActivity.class).get();
		assertEquals(2, reloaded.getIntent().getIntExtra("uid", 0));
		ListView rows = loaded(reloaded);
		List<Integer> maps = matching(rows, homeFix);
		assertTrue("map messages at the Home fix: " + before + " then " + maps.size(), maps.size() > before);
		View row = shown(rows, maps.get(maps.size() - 1));
		assertEquals("P", text(row, R.id.imgone));
		assertEquals(View.VISIBLE, row.findViewById(R.id.receivemaptxt).getVisibility());
		row.findViewById(R.id.receiveimagemap).performClick();
		Intent directions = shadowOf(reloaded).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The directions link is built from the row's own latitude and longitude.
		assertEquals("http://maps.google.com/maps?f=d&daddr=17.385,78.4867", directions.getDataString());

		// No fix stored yet: nothing to share.
		PreferenceManager.getInstance().setPreference("latvalue", "");
		// With both values empty the screen shows a toast and starts nothing.
		PreferenceManager.getInstance().setPreference("longvalue", "");
		clickAttachment(reloaded, R.id.sharelocation);
		assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reloaded).getNextStartedActivity());
	}

	/** The phone's MediaStore: an inserted image's row answers its _data path. */
	public static class Media extends ContentProvider {
		/**
		 * Ids start at 1: insert appends and returns the new size, so the first insert gets id 1
		 * and query reads paths[id - 1].
		 */
		private final List<String> paths = new ArrayList<String>();

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			// Values without _data add null, so the query for that id returns a row whose _data is
			// null.
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			return ContentUris.withAppendedId(uri, paths.size());
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// An id with no earlier insert throws IndexOutOfBoundsException.
			cursor.addRow(new Object[] { paths.get((int) ContentUris.parseId(uri) - 1) });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void albumImageIsUploadedAndShownAfterReload() throws Exception {
		ChartActivity chat = ashaChat().get();
		// Registers Media under the "media" authority, so MediaStore image URIs resolve to it.
		Robolectric.setupContentProvider(Media.class, "media");
		File png = new File(chat.getCacheDir(), "table" + System.nanoTime() + ".png");
		// The odd 12x7 size lets the check below show that the same picture came back.
		Bitmap picture = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, png.getAbsolutePath());
		Uri picked = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		clickAttachment(chat, R.id.album);
		Intent gallery = shadowOf(chat).getNextStartedActivity();
		// The album item starts a chooser that wraps the GET_CONTENT intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		TestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		// The toast appears before the reload screen is taken.
		assertEquals("Updated successfully.", ShadowToast.getTextOfLatestToast());

		ChartActivity reloaded = next(chat, ChartActivity.class).get();
		ListView rows = loaded(reloaded);
		// The stored name keeps the file name after an underscore, and exactly one row must match
		// it.
		List<Integer> at = matching(rows, m -> "img".equals(m.getmytype()) && m.getimage().startsWith(UPLOADS)
				&& m.getimage().endsWith("_" + png.getName()));
		assertEquals(1, at.size());
		View row = shown(rows, at.get(0));
		assertEquals("P", text(row, R.id.imgone));
		Bitmap shownImage = image((ImageView) row.findViewById(R.id.imageone));
		assertEquals(12, shownImage.getWidth());
		assertEquals(7, shownImage.getHeight());

		// A documents provider has no _data path, only the picture's stream; the camera gives a thumbnail only.
		Uri document = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// With _data null, the picture can be read only through this registered stream.
		shadowOf(chat.getContentResolver()).registerInputStream(document, new FileInputStream(png));
		reloaded = upload(reloaded, R.id.album, new Intent().setData(document), "12x7");
		// The camera result carries a bitmap in the "data" extra; 9x5 shows that this thumbnail
		// was the one uploaded.
		upload(reloaded, R.id.camera, new Intent().putExtra("data", Bitmap.createBitmap(9, 5, Bitmap.Config.ARGB_8888)), "9x5");
	}

	@Test
	public void pendingBusinessAndNoChats() throws Exception {
		// The app has no customer chat screen: Asha's phone writes to the pending Green Leaf Cafe.
		new URL("http://chat-service.example/app/admin/v1/send_notification.php?to=ChIJ_HYD_009&from=2&utype=u&msg=Open+today%3F")
				.openStream().close();
		ChatUserListActivity list = chatMenu("1", "Ravi Owner", "owner@localbond.example");
		click(list, "Green Leaf Cafe");
		// A pending business shows a toast and opens no screen.
		assertEquals("This Business Not Activated.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		ChatUserListActivity none = chatMenu("2", "Asha Rao", "asha@localbond.example");
		// String.valueOf turns a missing toast into "null", so the check does not throw before the
		// first toast.
		TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("No chats yet"));
		// With no chats the list never gets an adapter.
		assertNull(((ListView) none.findViewById(R.id.offerList)).getAdapter());

		// Built directly with extras for a business that has no chats: the empty label is shown
		// and the list is hidden.
		Intent empty = new Intent(list, ChatUsers.class).putExtra("placeid", "ChIJ_HYD_038").putExtra("title", "St. Mary's School");
		ChatUsers users = Robolectric.buildActivity(ChatUsers.class, empty).setup().get();
		TextView noChat = (TextView) users.findViewById(R.id.noItemsFound);
		TestSupport.waitFor(() -> noChat.getVisibility() == View.VISIBLE);
		assertEquals("No Chat found yet.", noChat.getText().toString());
		assertEquals(View.GONE, users.findViewById(R.id.offerList).getVisibility());
	}

	@Test
	public void customerRowsTakeTheSendSideWithTheirImageAndOwnMaps() throws Exception {
		// No screen of the app sends a customer's image or map, so the chat screen's adapter gets them.
		ChartActivity chat = ashaChat().get();
		ListView rows = loaded(chat);
		List<PlaceDetails> history = new ArrayList<PlaceDetails>();
		// Customer rows are marked "u", and the last argument is the date text the row shows.
		history.add(new PlaceDetails("", "img", UPLOADS + "offer-1.png", UPLOADS + "offer-1.png", "", "", "", "u", "d1"));
		history.add(new PlaceDetails("", "map", "", "", "17.4401", "78.3489", "", "u", "d2"));
		history.add(new PlaceDetails("", "map", "", "", "17.3616", "78.4747", "", "u", "d3"));
		// Replacing the adapter means only these three rows are shown.
		rows.setAdapter(new UserChatAdapter(chat, history));

		View img = shown(rows, 0);
		assertEquals("A", text(img, R.id.imgtwo));
		assertEquals("d1", text(img, R.id.imgtxttwo));
		assertEquals(View.GONE, img.findViewById(R.id.texttwo).getVisibility());
		assertEquals(View.GONE, img.findViewById(R.id.sendimagemap).getVisibility());
		// The image is loaded from its UPLOADS URL, and any width above zero shows that it
		// arrived.
		assertTrue(image((ImageView) img.findViewById(R.id.imagetwo)).getWidth() > 0);
		// Map row i uses daddr[i - 1] and the date text d(i + 1).
		String[] daddr = { "17.4401,78.3489", "17.3616,78.4747" };
		for (int i = 1; i <= 2; i++) {
			View map = shown(rows, i);
			assertEquals("d" + (i + 1), text(map, R.id.sendmaptxt));
			assertEquals(View.GONE, map.findViewById(R.id.imagetwo).getVisibility());
			map.findViewById(R.id.sendimagemap).performClick();
			assertEquals("http://maps.google.com/maps?f=d&daddr=" + daddr[i - 1],
					shadowOf(chat).getNextStartedActivity().getDataString());
		}
	}
}
