/*
 * Checks the stored "tos" flag first; when it is not set, the screen starts LoginActivity and
 * closes without loading its layout. Otherwise it puts HomeFragment in the container and then
 * reacts to menu items. Most items replace the fragment in place, while chat and profile start
 * separate activities. The search item builds its choices from the category list kept in
 * AppSingleton, so that list must be loaded before search works.
 */
package com.dalteza.localbond;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dalteza.localbond.categories.FavoriteFragment;
import com.dalteza.localbond.categories.HomeFragment;
import com.dalteza.localbond.categories.ListBusinessFragment;
import com.dalteza.localbond.categories.OffersBusinessList;
import com.dalteza.localbond.categories.RecentFragment;
import com.dalteza.localbond.categories.model.SearchType;
import com.dalteza.localbond.util.AppSingleton;
import com.dalteza.localbond.util.PreferenceManager;

import java.util.List;

/**
 * The start screen. Without an accepted sign-in ("tos") it hands over to LoginActivity; otherwise
 * it shows HomeFragment and switches screens from the options menu.
 */
public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!PreferenceManager.getInstance().getBoolean("tos")) {
			launchActivity(LoginActivity.class);
			finish();
			// Returning here skips setContentView and initActionBar for a screen that is already
			// closing.
			return;
		}
		setContentView(R.layout.activity_main);
		initActionBar();
		// On recreation the fragment manager restores the shown fragment, so HomeFragment is added
		// only on first start.
		if (savedInstanceState == null) {
			showFragment(new HomeFragment());
		}
	}

	private void showFragment(Fragment fragment) {
		// Uses replace, so the container holds one screen fragment at a time; no back-stack entry
		// is added.
		getFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_home:
			// Home resets the title to the app name, while the fragment items below copy their
			// menu item's own title.
			setActionTitle(getString(R.string.app_name));
			showFragment(new HomeFragment());
			break;
		case R.id.action_search:
			showSearchDialog();
			break;
		case R.id.action_favorites:
			setActionTitle(item.getTitle().toString());
			showFragment(new FavoriteFragment());
			break;
		case R.id.action_recent:
			setActionTitle(item.getTitle().toString());
			showFragment(new RecentFragment());
			break;
		case R.id.action_events:
			setActionTitle(item.getTitle().toString());
			showFragment(new tabtwo());
			break;
		case R.id.action_claim_business:
			setActionTitle(item.getTitle().toString());
			showFragment(new ListBusinessFragment());
			break;
		case R.id.action_my_businesses:
			setActionTitle(item.getTitle().toString());
			showFragment(new OffersBusinessList());
			break;
		case R.id.action_chat:
			launchActivity(ChatUserListActivity.class);
			break;
		case R.id.action_profile:
			launchActivity(ProfileActivity.class);
			break;
		case R.id.action_settings:
			setActionTitle(item.getTitle().toString());
			showFragment(new SettingFragment());
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Lists the category names HomeFragment loaded; the picked one is searched on PropertiesMap.
	 */
	private void showSearchDialog() {
		final List<SearchType> types = AppSingleton.getInstance().getTypes();
		// Null means the categories were never loaded; a loaded but empty list still opens a
		// dialog with no choices.
		if (types == null) {
			showToast(getString(R.string.main_categories_not_loaded));
			return;
		}
		// names[i] matches types.get(i), so the index the dialog reports picks the right type;
		// choosing the second name sends the second type's keyword as "search".
		String[] names = new String[types.size()];
		for (int i = 0; i < types.size(); i++) {
			names[i] = types.get(i).getDisplayTxt();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.main_menu_search));
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MainActivity.this, PropertiesMap.class);
				intent.putExtra("search", types.get(which).getType());
				intent.putExtra("title", types.get(which).getDisplayTxt());
				startActivity(intent);
			}
		});
		builder.create().show();
	}
}
