/*
 * Checks that MainActivity, built with no user signed in, starts LoginActivity and finishes itself
 * at once; EventsTest and PlacesTest therefore sign in through TestSupport before building it.
 */
package com.dalteza.localbond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void signedOutLauncherOpensLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
