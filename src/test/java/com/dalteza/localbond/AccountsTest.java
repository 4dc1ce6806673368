/*
 * Drives the account screens under Robolectric against the server at API. Tests either create an
 * account through signup.php or fetch a fixed one through login.php, seed the app's preferences
 * with TestSupport.signIn, then click through the activities. They check both the stored
 * preferences and the server's record. Helpers chain screens by reading the next started Intent
 * and building that activity from it. Toasts, dialogs and notifications are read back through
 * Robolectric shadows. Preferences go through the same PreferenceManager singleton the app uses,
 * so keys such as tos, userid and notification hold what the app wrote.
 */
package com.dalteza.localbond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.dalteza.localbond.categories.HomeFragment;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.util.PreferenceManager;

/** Sign up, log in, sign out, profile, notifications, push, rate and share. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Same path as the app's server base; the tests call the PHP endpoints directly with it.
	 */
	private static final String API = "http://api.example/app/admin/v1/";

	private static PreferenceManager prefs() {
		return PreferenceManager.getInstance();
	}

	/**
	 * Reads the whole response body as UTF-8 and parses it as one JSON object; try-with-resources
	 * closes the stream even when parsing throws.
	 */
	private static JSONObject call(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/**
	 * The server returns the user under feed. The password is sent unencoded, so callers pass only
	 * passwords without reserved URL characters.
	 */
	private static JSONObject serverUser(String email, String password) throws Exception {
		return call(API + "login.php?email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password)
				.getJSONObject("feed");
	}

	/**
	 * An nstatus of "1" becomes notifications on; any other value becomes off.
	 */
	private static void signIn(JSONObject feed) throws Exception {
		TestSupport.signIn(feed.getString("userid"), feed.getString("name"), feed.getString("phone"),
				feed.getString("email"), feed.getString("nstatus").equals("1"));
	}

	/** A fresh account on the server (notifications on), signed in. */
	private static String newAccount() throws Exception {
		// nanoTime makes the address unique per run, so the server does not refuse it as already
		// registered.
		String email = "acc" + System.nanoTime() + "@test.example";
		// The fixed name "Acc+Test" arrives as "Acc Test" because a + in a query decodes to a
		// space; profileChecksAndSaves relies on that.
		signIn(call(API + "signup.php?name=Acc+Test&phone=9000000001&email=" + email + "&password=pw&deviceid=")
				.getJSONObject("feed"));
		return email;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent it returns, so successive calls see successive
		// starts; if nothing was started, the getComponent call throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Picks the item from the menu the activity's own onCreateOptionsMenu fills. */
	private static void menu(Activity activity, int id) {
		// The PopupMenu only supplies an empty Menu for the activity to inflate its items into.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		TestSupport.idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks and returns the toast the click leads to. */
	private static String toast(View view) throws Exception {
		// The count is taken before the click, so a toast shown earlier is not mistaken for the
		// one this click causes.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static MainActivity settings() {
		// Settings is a menu action shown inside MainActivity, so callers find its views, such as
		// signOutLL, on the returned activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, R.id.action_settings);
		return main;
	}

	@Test
	public void signUpFromLoginOpensHome() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = next(main, LoginActivity.class);
		login.findViewById(R.id.signup).performClick();
		SignUpActivity signUp = next(login, SignUpActivity.class);
		String email = "su" + System.nanoTime() + "@test.example";
		type(signUp, R.id.fname, "Neha Test");
		type(signUp, R.id.email, email);
		type(signUp, R.id.password, "pw123");
		type(signUp, R.id.subject, "9876543210");
		signUp.findViewById(R.id.btn_send).performClick();
		// MainActivity starts only after the server answers the sign-up, so the test waits for a
		// started activity instead of checking at once.
		TestSupport.waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
		MainActivity home = next(signUp, MainActivity.class);

		// After sign-up, MainActivity shows HomeFragment in its container.
		assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		JSONObject server = serverUser(email, "pw123");
		assertTrue(prefs().getBoolean("tos"));
		// The stored userid must equal the id the server returns for the same credentials.
		assertEquals(server.getString("userid"), prefs().getString("userid", ""));
		assertEquals("Neha Test", prefs().getString("name", ""));
		assertEquals("9876543210", prefs().getString("phone", ""));
		assertEquals(email, prefs().getString("email", ""));
		assertTrue(prefs().getBoolean("notification"));

		// The sign-up screen's login link opens LoginActivity.
		signUp.findViewById(R.id.login).performClick();
		next(signUp, LoginActivity.class);
	}

	@Test
	public void signUpChecksInputAndReportsATakenEmail() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		View send = signUp.findViewById(R.id.btn_send);
		// Each click reports only the first failing check, in this order: name, email present,
		// email format, password, phone present, phone length.
		assertEquals("Please Enter Name.", toast(send));
		type(signUp, R.id.fname, "Neha");
		assertEquals("Please Enter Email Address", toast(send));
		type(signUp, R.id.email, "neha@mail");
		assertEquals("Please Enter Correct Email Address", toast(send));
		type(signUp, R.id.email, "owner@localbond.example");
		assertEquals("Please Enter Password", toast(send));
		type(signUp, R.id.password, "pw");
		assertEquals("Please Enter Phone Number", toast(send));
		type(signUp, R.id.subject, "12345");
		assertEquals("Please Enter Valid Phone Number", toast(send));
		// 5 and 14 digits are both refused, while 6 and 13 digits pass the length check and reach
		// the server, which refuses the taken email. The accepted length is therefore 6 to 13
		// digits.
		type(signUp, R.id.subject, "12345678901234");
		assertEquals("Please Enter Valid Phone Number", toast(send));
		for (String phone : new String[] { "123456", "1234567890123" }) {
			type(signUp, R.id.subject, phone);
			assertEquals("This e-mail is already registered", toast(send));
		}
		// A refused sign-up starts nothing and leaves tos unset.
		assertNull(shadowOf(signUp).getNextStartedActivity());
		assertFalse(prefs().getBoolean("tos"));
	}

	@Test
	public void logInAsOwnerOpensMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = next(main, LoginActivity.class);
		View button = login.findViewById(R.id.btn_login);
		assertEquals("Please Enter Email Address", toast(button));
		type(login, R.id.email, "owner@localbond");
		assertEquals("Please Enter Correct Email Address", toast(button));
		type(login, R.id.email, "owner@localbond.example");
		assertEquals("Please Enter Password", toast(button));
		type(login, R.id.password, "wrong");
		// A wrong password is refused by the server, and tos stays false.
		assertEquals("Wrong e-mail or password", toast(button));
		assertFalse(prefs().getBoolean("tos"));

		type(login, R.id.password, "owner123");
		button.performClick();
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, MainActivity.class);
		// LoginActivity finishes itself after starting MainActivity.
		assertTrue(login.isFinishing());
		JSONObject server = serverUser("owner@localbond.example", "owner123");
		assertTrue(prefs().getBoolean("tos"));
		// The fixed owner account has userid 1 on the server.
		assertEquals("1", prefs().getString("userid", ""));
		assertEquals(server.getString("name"), prefs().getString("name", ""));
		assertEquals(server.getString("phone"), prefs().getString("phone", ""));
		assertEquals("owner@localbond.example", prefs().getString("email", ""));
		assertEquals(server.getString("nstatus").equals("1"), prefs().getBoolean("notification"));
	}

	@Test
	public void signOutAsksThenShowsLogin() throws Exception {
		signIn(serverUser("asha@localbond.example", "asha123"));
		MainActivity main = settings();
		main.findViewById(R.id.signOutLL).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is labelled NO, so pressing it keeps the user signed in and starts
		// nothing; YES is the negative button.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("NO", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertTrue(prefs().getBoolean("tos"));
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.signOutLL).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("YES", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		// Signing out clears tos and userid, finishes MainActivity and opens login. A fresh
		// MainActivity then also goes straight to login, because tos is false.
		assertFalse(prefs().getBoolean("tos"));
		assertEquals("", prefs().getString("userid", ""));
		assertTrue(main.isFinishing());
		next(main, LoginActivity.class);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		next(again, LoginActivity.class);
	}

	@Test
	public void profileChecksAndSaves() throws Exception {
		String email = newAccount();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, R.id.action_profile);
		ProfileActivity profile = next(main, ProfileActivity.class);
		TextView name = (TextView) profile.findViewById(R.id.name);
		TextView mail = (TextView) profile.findViewById(R.id.email);
		// The profile fields show what newAccount stored.
		assertEquals("Acc Test", name.getText().toString());
		assertEquals(email, mail.getText().toString());
		// The email field is disabled, yet its text is still validated on save.
		assertFalse(mail.isEnabled());
		assertEquals("9000000001", ((TextView) profile.findViewById(R.id.phone1)).getText().toString());

		View save = profile.findViewById(R.id.btn_send);
		name.setText("");
		assertEquals("Please Enter Name.", toast(save));
		name.setText("Acc Renamed");
		mail.setText("acc@mail");
		assertEquals("Please Enter Correct Email Address", toast(save));
		mail.setText(email);
		type(profile, R.id.phone1, "");
		assertEquals("Please Enter Phone Number", toast(save));
		type(profile, R.id.phone1, "12345");
		assertEquals("Please Enter Valid Phone Number", toast(save));
		type(profile, R.id.phone1, "9111111111");
		// The expected toast is read from the app's own string resource.
		assertEquals(profile.getString(R.string.profile_updated_successfully), toast(save));

		assertEquals("Acc Renamed", prefs().getString("name", ""));
		assertEquals("9111111111", prefs().getString("phone", ""));
		// The server record changes too, as read back with the account's password "pw".
		JSONObject server = serverUser(email, "pw");
		assertEquals("Acc Renamed", server.getString("name"));
		assertEquals("9111111111", server.getString("phone"));
		// A successful save restarts the profile screen.
		next(profile, ProfileActivity.class);
	}

	@Test
	public void notificationSettingIsSharedBySettingsAndProfile() throws Exception {
		String email = newAccount();
		MainActivity main = settings();
		assertEquals(View.VISIBLE, main.findViewById(R.id.label_on).getVisibility());
		// A new account starts with notifications on, so the first toggle turns them off, both in
		// preferences and on the server as nstatus 0.
		assertEquals("Notifications turned off", toast(main.findViewById(R.id.on_off_toggle)));
		assertFalse(prefs().getBoolean("notification"));
		assertEquals("0", serverUser(email, "pw").getString("nstatus"));

		menu(main, R.id.action_profile);
		ProfileActivity profile = next(main, ProfileActivity.class);
		Switch toggle = (Switch) profile.findViewById(R.id.switch1);
		// The profile switch reads the same notification preference as settings, so it starts
		// unchecked.
		assertFalse(toggle.isChecked());
		assertEquals("Notifications turned on", toast(toggle));
		assertTrue(prefs().getBoolean("notification"));
		assertEquals("1", serverUser(email, "pw").getString("nstatus"));

		// Settings reopened after the profile change shows the on label and hides the off label.
		main = settings();
		assertEquals(View.VISIBLE, main.findViewById(R.id.label_on).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.label_off).getVisibility());
	}

	@Test
	public void pushNotifiesUnlessOffOrChatOpen() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		signIn(serverUser("owner@localbond.example", "owner123"));
		// The app's push receiver listens for this action; the title extra becomes the
		// notification text.
		Intent push = new Intent("com.dalteza.localbond.GOT_PUSH").putExtra("title", "New message from Asha");

		prefs().setPreference("notification", true);
		app.sendOrderedBroadcast(push, null);
		TestSupport.idle();
		// With notifications on, exactly one notification is posted, carrying the pushed title.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification posted = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("New message from Asha", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		nm.cancelAll();
		prefs().setPreference("notification", false);
		// With notifications off, the same broadcast posts nothing.
		app.sendOrderedBroadcast(push, null);
		TestSupport.idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		prefs().setPreference("notification", true);
		// The chat with user 2 for this place is opened, so a push reloads the open chat instead
		// of notifying.
		Intent chat = new Intent(app, ChartActivity.class).putExtra("uid", 2).putExtra("placeid", "ChIJ_HYD_001")
				.putExtra("title", "Asha Rao");
		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, chat).setup().get();
		ListView list = (ListView) chart.findViewById(R.id.list1);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		String text = "push " + System.nanoTime();
		// from=2 and utype=u match the chat opened with uid 2 and the same placeid, so the reload
		// must show this message.
		call(API + "send_notification.php?to=ChIJ_HYD_001&from=2&utype=u&msg=" + URLEncoder.encode(text, "UTF-8"));
		app.sendOrderedBroadcast(push, null);
		TestSupport.waitFor(() -> {
			for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
				if (text.equals(((PlaceDetails) list.getAdapter().getItem(i)).getumessage())) {
					return true;
				}
			}
			return false;
		});
		// No notification is posted while the matching chat is open.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void rateAndShare() throws Exception {
		signIn(serverUser("asha@localbond.example", "asha123"));
		MainActivity main = settings();
		// Each of the three rating buttons closes the dialog.
		for (int button : new int[] { R.id.button2, R.id.button3, R.id.button1 }) {
			main.findViewById(R.id.rateAppBtn).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
		// Exactly one of the three buttons starts the store page: its Intent comes first and
		// nothing follows.
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalteza.localbond", market.getDataString());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.shareAppBtn).performClick();
		// Sharing wraps a plain-text send Intent in a chooser.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("You can find pleasure in tracking your business"));
	}
}
