/*
 * Helpers that every screen inherits: styling and titling the action bar, checking for a connected
 * network, toasts and starting a screen by class. The progress dialog is a single field reused
 * across calls, so show and hide calls act on one dialog rather than creating new ones.
 */
package com.dalteza.localbond;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

/**
 * Common screen helpers: the coloured action bar, the network check, one "Loading..." progress
 * dialog, toasts and starting another screen.
 */
public class BaseActivity extends ActionBarActivity {

	/**
	 * Created on the first showProgressDialog call and then kept; it is null until then, which
	 * hideProgressDialog allows for.
	 */
	private ProgressDialog progressDialog;

	public void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.show();
		// Color.parseColor throws IllegalArgumentException when Utility.Bgcolor is not a colour
		// string such as "#RRGGBB".
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor(Utility.Bgcolor)));
	}

	public void enableHomeButton() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void setActionTitle(String title) {
		getActionBar().setTitle(title);
	}

	public boolean haveNetworkConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as not connected.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			// Not cancelable, so the Back key cannot close it; only hideProgressDialog does.
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void launchActivity(Class<?> activity) {
		startActivity(new Intent(this, activity));
	}
}
