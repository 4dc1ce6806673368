/*
 * A settings screen that shows the stored name, email and phone, sends edited profile fields to
 * the server, and switches notifications on or off. Toggling the switch sends a GET with userid
 * and a 0 or 1 status. The reply's nstatus becomes the stored "notification" flag and the
 * notification field, and the switch is set back to that field when a request fails. Saving first
 * checks the fields on the UI thread, then SendFeedback posts them with the GCM registration id
 * through ServiceHandler. On success it stores the returned name, phone and email and relaunches
 * the screen so they reload.
 */
package com.dalteza.localbond;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.map.ServiceHandler;
import com.dalteza.localbond.util.PreferenceManager;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
	private TextView name, password, email, phone1;
	private Button send;
	private PreferenceManager prefManager;
	private String android_id;
	private ProgressDialog pDialog;
	/**
	 * Endpoint that SendFeedback posts the profile fields to.
	 */
	private String URL_send = "https://app-backend.example/app/admin/v1/profile.php";
	/**
	 * Parsed once from the "userid" preference, where an absent value gives 0; a non-numeric
	 * stored value makes parseInt throw.
	 */
	private int userid = 0;
	private Switch mySwitch;
	/**
	 * Mirrors the stored "notification" flag; the switch listener compares against it to tell user
	 * taps from programmatic resets.
	 */
	private boolean notification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_profile);
		initLayout();
	}

	private void initLayout() {
		initActionBar();
		enableHomeButton();
		setActionTitle(getString(R.string.label_settings));
		prefManager = PreferenceManager.getInstance();
		android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		userid = Integer.parseInt(prefManager.getString("userid", "0"));
		notification=prefManager.getBoolean("notification");

		name = (TextView) findViewById(R.id.name);
		phone1 = (TextView) findViewById(R.id.phone1);
		password = (TextView) findViewById(R.id.password);
		email = (TextView) findViewById(R.id.email);
		// Email is shown but cannot be edited, and its stored value is still validated and sent.
		email.setEnabled(false);
		mySwitch = (Switch) findViewById(R.id.switch1);

		name.setText(prefManager.getString("name", ""));
		email.setText(prefManager.getString("email", ""));
		phone1.setText(prefManager.getString("phone", ""));
		Typeface tf = Typeface.createFromAsset(
				getAssets(), "fonts/Lobster-Regular2.ttf");

		// The switch starts unchecked unless the stored flag is true.
		if(notification){
			mySwitch.setChecked(true);
			mySwitch.setSwitchTypeface(tf);		
		}
		
      //attach a listener to check for changes in state
		mySwitch.setTypeface(tf);
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Putting the switch back to the stored setting after a failure sends nothing.
		if(isChecked==notification){
			return;
		}
		// A checked switch maps to status 1 and an unchecked one to 0.
		if(isChecked){
			getresponse(1);
		}else{
			getresponse(0);
		}

		}
		});
	
		send = (Button) findViewById(R.id.btn_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (haveNetworkConnection()) {
					String Email, Name, Phone,Password;
					Email = email.getText().toString();
					Name = name.getText().toString();
					Phone = phone1.getText().toString();
					Password= password.getText().toString();
					final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
					// The checks run in order and the first failure shows its toast and stops:
					// empty name, empty email, email pattern, empty phone, phone length.
					if (Name.equals("")) {
						Toast.makeText(getApplicationContext(),
								"Please Enter Name.", Toast.LENGTH_SHORT)
								.show();
					} else if (Email.equals("")) {
						Toast.makeText(getApplicationContext(),
								"Please Enter Email Address", Toast.LENGTH_SHORT)
								.show();
					} 
					
					
					else if (!Email
							.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
						Toast.makeText(getApplicationContext(),
								"Please Enter Correct Email Address",
								Toast.LENGTH_SHORT).show();
					} else if (Phone.equals("")) {
						Toast.makeText(getApplicationContext(),
								"Please Enter Phone Number", Toast.LENGTH_SHORT)
								.show();
					} else if (Phone.length() > 13 || Phone.length() < 6) {
						Toast.makeText(getApplicationContext(),
								"Please Enter Valid Phone Number",
								Toast.LENGTH_SHORT).show();
					} else {
						// The array order (email, name, phone, regId, password) must match the
						// indices read in doInBackground, where index 3 becomes deviceid and index
						// 4 password.
						String[] msg = { Email, Name, Phone,regId ,Password};
						new SendFeedback().execute(msg);
					}
				} else {
					showToast(getString(R.string.network_not_available));
				}

			}
		});
	}

	private void getresponse(int status) {

		if (haveNetworkConnection()) {
			showProgressDialog();
			// Sends the user id and the requested state as query parameters.
			String urlfav="http://app-backend.example/app/admin/v1/notifications.php?userid=" + userid + "&nstatus=" + status;
			JsonObjectRequest jsonReqfav = new JsonObjectRequest(Request.Method.GET,urlfav, null,
					new Response.Listener<JSONObject>() {


						@Override
						public void onResponse(JSONObject response) {
							hideProgressDialog();
							try {

							// Stores true only when feed.nstatus is "1", then rereads the flag so
							// the field matches what was stored. A missing key throws and jumps to
							// the catch, which resets the switch.
							prefManager.setPreference("notification",response.getJSONObject("feed").getString("nstatus").equals("1"));
							notification=prefManager.getBoolean("notification");

								showToast(response.getString("message"));
								
							} catch (JSONException e) {
								e.printStackTrace();
								mySwitch.setChecked(notification);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("volley", "Error: " + error.getMessage());
							Log.e("","error");
							hideProgressDialog();
							// Resetting the switch fires the listener, but because the state now
							// equals notification no second request is sent.
							mySwitch.setChecked(notification);
						}

					});
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonReqfav);
		

		} else {

			showToast(getString(R.string.network_not_available));

		}

	


		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			handled = true;

			break;
		default:

			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Posts the profile fields off the UI thread and reports the result once it finishes.
	 */
	private class SendFeedback extends AsyncTask<String, Void, Void> {

		private String message;
		/**
		 * Set only when the reply has error false and the feed fields have been stored;
		 * onPostExecute reads it on the UI thread.
		 */
		boolean isProfileUpdated = false;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected Void doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", args[0]));
			params.add(new BasicNameValuePair("name", args[1]));
			params.add(new BasicNameValuePair("phone", args[2]));
			params.add(new BasicNameValuePair("dtype", "Android"));
			// The user id comes from the activity field, not from the task arguments.
			params.add(new BasicNameValuePair("userid", "" + userid));
			params.add(new BasicNameValuePair("password", args[4]));
			params.add(new BasicNameValuePair("deviceid", args[3]));

			// Creating service handler class instance
			ServiceHandler serviceClient = new ServiceHandler();

			Log.e("", "" + URL_send);

			// A null result means no data came back; that case is only logged.
			String json = serviceClient.makeServiceCall(URL_send,
					ServiceHandler.POST, params);

			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					Log.e("", "" + jsonObj);
					// If "error" or "message" is missing, the JSONException leaves message null
					// and isProfileUpdated false.
					boolean error = jsonObj.getBoolean("error");
					message = jsonObj.getString("message");

					if (!error) {
						prefManager.setPreference("name", jsonObj.getJSONObject("feed").getString("name"));
						prefManager.setPreference("phone", jsonObj.getJSONObject("feed").getString("phone"));
						prefManager.setPreference("email", jsonObj.getJSONObject("feed").getString("email"));

						isProfileUpdated = true;

					} else {
						Log.e("Create Category Error: ",
								"> " + jsonObj.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("JSON Data",
						"Didn't receive any data from server!");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			hideProgressDialog();
			// On success it shows a toast, starts a fresh ProfileActivity and finishes this one so
			// the fields reload from the updated preferences. Otherwise it shows the server's
			// message, which is null when no reply was parsed.
			if (isProfileUpdated) {

				showToast(getString(R.string.profile_updated_successfully));
				launchActivity(ProfileActivity.class);

				finish();
			} else {
				showToast(message);

			}

		}
	}
}
