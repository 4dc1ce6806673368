/*
 * Resolves the app's launcher activity through the package manager and builds it, then builds each
 * activity the previous one started, passing along the intent that started it. The last screen
 * reached is drawn from its decor view into a bitmap, and printTexts walks that view tree
 * depth-first to print every visible text or hint.
 */
package com.dalteza.localbond;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The run command (bash run.sh app): starts the manifest's LAUNCHER activity under Robolectric,
 * follows the screens it opens, saves target/screen.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		// setPackage keeps the query to this app's own launcher entries.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0);
		// The first match is taken; an empty result throws here before any screen is built.
		String name = launchers.get(0).activityInfo.name;
		Activity activity = null;
		// The walk ends when a screen starts nothing, or after five screens, so two screens that
		// keep opening each other cannot loop forever.
		for (int screens = 0; intent != null && screens < 5; screens++) {
			activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
					.setup().get();
			// Idling runs posted work first, so activities started from it are seen by
			// getNextStartedActivity.
			TestSupport.idle();
			intent = Shadows.shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				name = intent.getComponent().getClassName();
			}
		}
		View screen = activity.getWindow().getDecorView();
		// Width and height come from the layout that setup performed; NATIVE graphics mode makes
		// draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getName() + " (" + png.getAbsolutePath() + ")");
		printTexts(screen);
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint, so a blank input field prints its prompt.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
