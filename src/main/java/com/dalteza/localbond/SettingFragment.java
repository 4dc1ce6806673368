/*
 * Settings screen that lets the user change location, rate or share the app, sign out, and switch
 * push notifications on or off. One click handler serves both the screen's rows and the rating
 * dialog's buttons, choosing the action by view id. The notification toggle is flipped on screen
 * first, and then a GET request sends the new state to the server. The stored "notification"
 * preference is set from the server's reply, and the toggle is reset from that preference if the
 * request fails. Sign-out clears the app and Facebook preferences before sending the user to the
 * login screen.
 */
package com.dalteza.localbond;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;
import com.dalteza.localbond.view.SelectLocationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	/**
	 * Current on/off state shown by the toggle. Only setChecked writes it, and
	 * updateNotificationStatus reads it to build the request.
	 */
	private boolean isChecked;
	private PreferenceManager prefManager;
	private static final String APP_NAME = "com.dalteza.localbond";
	/**
	 * Rating dialog created by showRatingDialog, kept here so its own buttons can dismiss it in
	 * onClick.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_layout, container, false);
		prefManager = PreferenceManager.getInstance();
		pullViewsAndSetListeners();
		return rootView;
	}

	private void pullViewsAndSetListeners() {
		rootView.findViewById(R.id.locationLL).setOnClickListener(this);
		rootView.findViewById(R.id.rateAppBtn).setOnClickListener(this);
		rootView.findViewById(R.id.shareAppBtn).setOnClickListener(this);
		rootView.findViewById(R.id.signOutLL).setOnClickListener(this);
		// The toggle starts from the stored preference, not from the server.
		isChecked = prefManager.getBoolean("notification");

		setChecked(isChecked);

		rootView.findViewById(R.id.on_off_toggle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The UI and isChecked are flipped before the request so that the URL
						// carries the new value. A failed request restores the stored value.
						setChecked(!isChecked);

						updateNotificationStatus();

					}
				});
	}

	/**
	 * Shows one of two labels and one of two toggle halves: true shows label_on and right_toggle,
	 * and false shows label_off and left_toggle. The field is set last so it matches what is on
	 * screen.
	 */
	private void setChecked(boolean isChecked) {
		if (isChecked) {
			rootView.findViewById(R.id.label_off).setVisibility(View.GONE);

			rootView.findViewById(R.id.label_on).setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.left_toggle).setVisibility(View.GONE);

			rootView.findViewById(R.id.right_toggle).setVisibility(
					View.VISIBLE);
		} else {
			rootView.findViewById(R.id.label_off).setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.label_on).setVisibility(View.GONE);

			rootView.findViewById(R.id.left_toggle).setVisibility(
					View.VISIBLE);

			rootView.findViewById(R.id.right_toggle).setVisibility(View.GONE);
		}
		this.isChecked = isChecked;
	}

	private void showConformSignOutDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm");
		builder.setMessage(getString(R.string.alert_clear_recent_items));
		// The positive button is labelled NO and only dismisses. The sign-out work sits on the
		// negative button labelled YES.
		builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					prefManager.clearPreferences();
					Log.e("", "clear face book prefs---");
					// Written after clearPreferences so that the tos flag is explicitly false
					// rather than wiped.
					prefManager.setPreference("tos", false);
					Log.e("", "tos value in settings ---" + 
							PreferenceManager.getInstance().getBoolean("tos"));
					 // Facebook session data lives in a separate static SharedPreferences owned by
					 // AndroidFacebookConnectActivity. commit writes the cleared state
					 // synchronously.
					 SharedPreferences.Editor edit = AndroidFacebookConnectActivity.mPrefs.edit();
					 edit.clear();
					 edit.commit();
					Log.e("", "elsee face book---");
					// A fresh instance is created only to call logoutFromFacebook on it.
					AndroidFacebookConnectActivity t = new AndroidFacebookConnectActivity();
					t.logoutFromFacebook();
					
				               
				      }
				      catch(NullPointerException e )
				      {
				    	  
				    	  Log.e("", "null pointer exception"+ e);
				      }
				      catch(ClassCastException e )
				      {
				    	  
				    	  Log.e("", "ClassCastException"+ e);
				      }
				// Runs after either caught exception as well, so cleanup failures of those two
				// types still end on the login screen.
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The hosting activity finishes before the login activity starts. CLEAR_TOP drops
				// any activities above an existing login screen in the task.
				getActivity().finish();
				startActivity(intent);

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showRatingDialog(Context context) {

		View theView = LayoutInflater.from(getActivity()).inflate(
				R.layout.rate_us, null);

		theView.findViewById(R.id.button1).setOnClickListener(this);
		theView.findViewById(R.id.button2).setOnClickListener(this);
		theView.findViewById(R.id.button3).setOnClickListener(this);
		// Stored in the field before it is shown, so clicks on button1 to button3 can reach it.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(theView);
		dialog.show();
	}

	private void shareIt() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "You can find pleasure in tracking your business using this application absolutely free & allowed further to claim those business directly.\n Hurry to download this application now..\n\n";
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "LocalBond");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				shareBody);
		// Wrapped in a chooser so the user picks the target app each time.
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	private void updateNotificationStatus() {

		// When offline, only a toast is shown and no request is sent.
		if (isDeviceConnected()) {
			showProgressDialog();
			Log.e("",
					"userid value----"
							+ prefManager.getString("userid", "0"));
			// The user id falls back to "0" when none is stored. At this point isChecked already
			// holds the flipped value.
			JsonObjectRequest jsonReqFav = new JsonObjectRequest(Method.GET,
					URLBuilder.getNotificationURL(
							prefManager.getString("userid", "0"),
							isChecked), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideProgressDialog();
							try {
								// The server's nstatus decides the stored value: "1" means on, and
								// anything else means off.
								boolean isEnabled = response
										.getJSONObject("feed")
										.getString("nstatus").equals("1");

								prefManager.setPreference("notification",
										isEnabled);

								displayToast(response.getString("message"),
										true);

							} catch (JSONException e) {
								e.printStackTrace();
								// A reply without feed, nstatus or message resets the toggle from
								// the stored preference.
								setChecked(prefManager.getBoolean("notification"));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("volley", "Error: "
									+ error.getMessage());
							Log.e("", "error");
							hideProgressDialog();
							// On a network or server error, the toggle reverts to the last stored
							// state.
							setChecked(prefManager.getBoolean("notification"));
						}
					});

			AppController.getInstance().addToRequestQueue(jsonReqFav);
		} else {
			displayToast(getString(R.string.network_not_available), true);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.locationLL:
			Intent intent = new Intent(getActivity(),SelectLocationActivity.class);
			getActivity().startActivity(intent);
			break;
		// There is no break after the store launch, so control falls through and dismisses the
		// rating dialog, as button2 and button3 do. If no app handles market links, only the stack
		// trace is printed.
		case R.id.button1:
			Intent gotoMarket = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + APP_NAME));
			try {
				startActivity(gotoMarket);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		case R.id.button2:
		case R.id.button3:
			// dialog is non-null here because these buttons exist only inside the rating dialog.
			dialog.dismiss();
			break;
		case R.id.signOutLL:
			showConformSignOutDialog();
			break;
		case R.id.shareAppBtn:
			shareIt();
			break;
		case R.id.rateAppBtn:
			showRatingDialog(getActivity());
			break;
		}

	}
}
