// Stand-in for appcompat-v7's ActionBarActivity (not served by any registry): the platform
// Activity, whose own action bar does the work.
package android.support.v7.app;

import android.app.Activity;

/**
 * Extends the platform Activity, so unlike appcompat's class it is no FragmentActivity.
 */
public class ActionBarActivity extends Activity {
}
