package com.dalteza.localbond;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dalteza.localbond.util.PreferenceManager;

/** Runs the main looper while the app's background calls to the backend stand-in finish. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Stores the preferences exactly as a log-in does. */
	public static void signIn(String userid, String name, String phone, String email, boolean notification) {
		PreferenceManager prefs = PreferenceManager.getInstance();
		prefs.setPreference("tos", true);
		prefs.setPreference("userid", userid);
		prefs.setPreference("name", name);
		prefs.setPreference("phone", phone);
		prefs.setPreference("email", email);
		prefs.setPreference("notification", notification);
	}

	/** Gives the phone a last known fix from the provider, and turns that provider on. */
	public static void fix(String provider, double lat, double lng) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf(manager).setProviderEnabled(provider, true);
		shadowOf(manager).setLastKnownLocation(provider, fix);
	}

	/** Runs what the main looper has queued now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time because the background calls run on real threads, not on
		// the looper.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idle before checking, so work the looper already has queued counts towards the
			// condition.
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop.
				fail("timed out waiting");
			}
			// The pause gives the background threads time to post their results between looper
			// runs.
			Thread.sleep(20);
		}
	}
}
