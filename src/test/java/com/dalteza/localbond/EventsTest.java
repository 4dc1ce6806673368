/*
 * Drives the events tab of MainActivity under Robolectric: a signed-in user opens it from the
 * options menu, then each test picks a city in the spinner, reads the rows the ListView lays out,
 * scrolls to grow the list and taps rows to open CardData. openEvents sets the fields main, list
 * and cities before each test, and the helpers choose, row and scrollToEnd share them. The helpers
 * poll through TestSupport.waitFor because the adapter is set and replaced some time after each
 * action. A row's view is read only after it has been scrolled into view, since ListView creates
 * children only for visible positions.
 */
package com.dalteza.localbond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/** Events by city, five at a time, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private MainActivity main;
	private ListView list;
	private Spinner cities;

	@Before
	public void openEvents() throws Exception {
		// A user is signed in before the activity is built, so MainActivity stays on its own
		// screen instead of starting LoginActivity as it does when signed out.
		TestSupport.signIn("2", "Asha Rao", "9848067890", "asha@localbond.example", false);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A PopupMenu supplies a real Menu to inflate into, so R.id.action_events exists and can
		// be passed to onOptionsItemSelected as a tap would pass it.
		Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.action_events));
		TestSupport.idle();
		// The tabtwo fragment must fill R.id.container, because the list and spinner found next
		// are its views.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof tabtwo);
		list = (ListView) main.findViewById(R.id.listview);
		cities = (Spinner) main.findViewById(R.id.spinner2);
		// Setup returns only once the first rows are laid out, so every test starts from the
		// default city's loaded list.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
	}

	/**
	 * Selects the spinner position city and waits for a different adapter object with exactly rows
	 * entries and at least one child laid out. Comparing identity keeps the wait from passing on
	 * the previous city's adapter, e.g. choose(1, 5) waits for the second city's first five
	 * events.
	 */
	private void choose(int city, int rows) throws Exception {
		Object shown = list.getAdapter();
		cities.setSelection(city);
		TestSupport.waitFor(() -> list.getAdapter() != shown && list.getAdapter().getCount() == rows
				&& list.getChildCount() > 0);
	}

	/** Scrolls the row into view (again, while loading more moves the list); it lays out in the next frames. */
	private View row(int position) throws Exception {
		// A one-element array lets the polling lambda hand the found view back out.
		View[] row = new View[1];
		TestSupport.waitFor(() -> {
			// Selection is set again on every poll because appending a page can move the list
			// after the first scroll.
			list.setSelection(position);
			// Moving the main looper's clock 100 ms lets the layout passes queued by setSelection
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Children are indexed from the first visible position: for position 7 with position 5
			// first visible, the row is child 2; null means it is not laid out yet.
			row[0] = list.getChildAt(position - list.getFirstVisiblePosition());
			return row[0] != null;
		});
		return row[0];
	}

	/** Scrolls from the top to the last row and returns the count after the list has grown. */
	private int scrollToEnd() throws Exception {
		int before = list.getAdapter().getCount();
		// Starting from the top makes the jump to before - 1 a real scroll to the end rather than
		// no movement.
		row(0);
		row(before - 1);
		// The count is read once the last row is laid out, so a page appended by then is included,
		// e.g. 5 becoming 10.
		return list.getAdapter().getCount();
	}

	@Test
	public void cityShowsItsFirstFiveEvents() throws Exception {
		List<String> names = new ArrayList<String>();
		// Each spinner label is read by having the adapter build that item's view and taking its
		// R.id.from text.
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			View item = cities.getAdapter().getView(i, null, cities);
			names.add(((TextView) item.findViewById(R.id.from)).getText().toString());
		}
		assertEquals(Arrays.asList("Hyderabad", "Bengaluru", "Chennai", "Delhi/NCR", "Mumbai", "Pune", "Goa",
				"Ahmedabad", "Kolkata", "Jaipur"), names);

		choose(1, 5);
		View first = row(0);
		assertEquals("Bengaluru Craft Beer Trail", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("2027-01-10", ((TextView) first.findViewById(R.id.date)).getText().toString());
		NetworkImageView logo = (NetworkImageView) first.findViewById(R.id.photo);
		assertEquals(View.VISIBLE, logo.getVisibility());
		// The photo arrives later, so the row is fetched again on each poll in case its view was
		// replaced meanwhile.
		TestSupport.waitFor(() -> ((NetworkImageView) row(0).findViewById(R.id.photo)).getDrawable() != null);
		View second = row(1);
		assertEquals("Product Managers Meetup", ((TextView) second.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, second.findViewById(R.id.photo).getVisibility());

		// Every event of the stand-in has a start; one without has an empty date entry in the list's adapter.
		ArrayList<String> none = new ArrayList<String>(Arrays.asList(""));
		tabtwo events = (tabtwo) main.getFragmentManager().findFragmentById(R.id.container);
		// Inner-class syntax builds the fragment's adapter for a single hand-made event whose last
		// three lists all reuse the one-element list none.
		View noStart = events.new CategoriesListAdapterChat(main, new ArrayList<String>(Arrays.asList("Open Mic")), none, none, none)
				.getView(0, null, list);
		assertEquals("", ((TextView) noStart.findViewById(R.id.date)).getText().toString());
	}

	@Test
	public void scrollingToTheEndAddsFiveMoreUntilAllAreShown() throws Exception {
		// The default city starts at 5 rows: the first scroll to the end adds five (10), the
		// second adds the last four (14), and the third adds nothing.
		assertEquals(10, scrollToEnd());
		assertEquals("Hussain Sagar Sunrise Run", ((TextView) row(5).findViewById(R.id.title)).getText().toString());
		assertEquals(14, scrollToEnd());
		assertEquals(14, scrollToEnd());
		assertEquals("Cloud Computing Bootcamp", ((TextView) row(13).findViewById(R.id.title)).getText().toString());

		// Choosing another city resets the list to its first five, and one more scroll brings its
		// sixth and last event.
		choose(1, 5);
		assertEquals(6, scrollToEnd());
		assertEquals("Lalbagh Flower Show Tour", ((TextView) row(5).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void tappingARowOpensItsPage() throws Exception {
		View row = row(2);
		String url = "https://www.eventbrite.com/e/sufi-night-at-qutb-shahi-tombs-tickets-700000000103";
		// The title, the photo and the date each open the same page, so each is clicked in turn.
		int[] parts = { R.id.title, R.id.photo, R.id.date };
		for (int i = 0; i < parts.length; i++) {
			row.findViewById(parts[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent its own click started.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(CardData.class.getName(), intent.getComponent().getClassName());
			// CardData is built from the captured intent to check which URL its WebView loads.
			CardData card = Robolectric.buildActivity(CardData.class, intent).setup().get();
			assertEquals(url, shadowOf(card.webview).getLastLoadedUrl());
			// Each pass leaves the page a different way: the text button, the image button, then
			// the action bar's home item.
			if (i == 0) {
				card.findViewById(R.id.bcktxt).performClick();
			} else if (i == 1) {
				card.findViewById(R.id.bckimg).performClick();
			} else {
				card.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			}
			assertTrue(card.isFinishing());
		}
	}
}
