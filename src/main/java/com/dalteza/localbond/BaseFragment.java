/*
 * Gives fragments the same network, progress and toast helpers as BaseActivity, plus the shared
 * recent-places client. Every helper goes through getActivity(), so they work only while the
 * fragment is attached to an activity.
 */
package com.dalteza.localbond;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.dalteza.localbond.database.DatabaseClient;

/**
 * Common fragment helpers: the network check, one "Loading..." progress dialog, toasts and the
 * recent-places database client.
 */
public class BaseFragment extends Fragment {

	/**
	 * Set in onCreate, so it is null for any code that runs before that.
	 */
	protected DatabaseClient dbClient;

	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbClient = DatabaseClient.getInstance();
	}

	public boolean isDeviceConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public void showProgressDialog() {
		if (progressDialog == null) {
			// Bound to the activity that is current on first use, and reused on every later call.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	public void hideProgressDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Shows the message for Toast.LENGTH_SHORT when isShort is true, else for Toast.LENGTH_LONG.
	 */
	public void displayToast(String message, boolean isShort) {
		Toast.makeText(getActivity(), message,
				isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
}
