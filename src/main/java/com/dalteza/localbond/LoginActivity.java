/*
 * Builds the sign-in form after making sure the device has a push registration id, polling for one
 * after asking for it. Clicking sign-in checks the network, the e-mail and the password in that
 * order, then runs LoginTask with these details and the current registration id. The task calls
 * the login URL off the main thread. On a reply without an error flag it stores the user's fields
 * in the shared preferences, including the "tos" flag that MainActivity checks.
 */
package com.dalteza.localbond;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteza.localbond.map.ServiceHandler;
import com.dalteza.localbond.model.UserDetails;
import com.dalteza.localbond.model.ValidationException;
import com.dalteza.localbond.util.GenericAsyncTask;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

/**
 * Signs an existing account in by e-mail and password, with the same checks, task and stored
 * preferences as SignUpActivity; a good answer opens MainActivity.
 */
public class LoginActivity extends BaseActivity {
	private EditText password, emailId;
	private Button login;
	private TextView signUp;
	private String regId;
	private PreferenceManager prefManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		prefManager = PreferenceManager.getInstance();
		init();
	}

	private void init() {
		initActionBar();
		setActionTitle(getString(R.string.login_title));

		emailId = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.btn_login);
		signUp = (TextView) findViewById(R.id.signup);

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means this device is not registered yet, so registration is started.
		if (regId.equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			int counter = 0;
			// poll for the registration id, at most 100 times
			do {
				regId = GCMRegistrar.getRegistrationId(this);
			} while (++counter != 100 && (regId == null || regId.equals("")));

			// Read once more after the loop, so regId holds the latest value even when all 100
			// polls came back empty.
			regId = GCMRegistrar.getRegistrationId(this);
			Log.e("", "regId value is-------" + regId);
		}
		signUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchActivity(SignUpActivity.class);
			}
		});
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read again at click time, because registration may have finished after init
				// returned.
				regId = GCMRegistrar.getRegistrationId(getApplicationContext());
				if (haveNetworkConnection()) {
					String Email = emailId.getText().toString();
					String Password = password.getText().toString();
					if (Email.equals("")) {
						Toast.makeText(getApplicationContext(),
								"Please Enter Email Address", Toast.LENGTH_SHORT)
								.show();

					} else if (Email
							.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
						if (Password.equals("")) {
							Toast.makeText(getApplicationContext(),
									"Please Enter Password", Toast.LENGTH_SHORT)
									.show();

						} else {
							UserDetails user = new UserDetails();
							user.setEmail(Email);
							user.setPassword(Password);
							user.setRegId(regId);

							new LoginTask(user).execute();
						}

					} else {
						Toast.makeText(getApplicationContext(),
								"Please Enter Correct Email Address",
								Toast.LENGTH_SHORT).show();

					}

				} else {
					showToast(getString(R.string.network_not_available));
				}

			}
		});
	}

	private class LoginTask extends GenericAsyncTask {

		private UserDetails details;

		private LoginTask(UserDetails details) {

			this.details = details;
		}

		@Override
		protected Void doInBackground(Void... param) {
			ServiceHandler serviceClient = new ServiceHandler();
			String json = serviceClient.makeServiceCall(URLBuilder.getLoginURL(
					details.getEmail(), details.getPassword(),
					details.getRegId()), ServiceHandler.GET, null);
			// A null body means the HTTP call failed; then no preference is written and no error
			// is recorded.
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					// A true "error" becomes a ValidationException that carries the server's
					// message, so it reaches the same catch block as parse failures.
					if (jsonObj.getBoolean("error")) {
						throw new ValidationException(jsonObj.getString("message"));

					} else {
						prefManager.setPreference("tos", true);
						// Every value comes from the reply's "feed" object; a missing key throws
						// JSONException and is handled like a server error.
						prefManager.setPreference("userid", jsonObj
								.getJSONObject("feed").getString("userid"));
						prefManager.setPreference("name", jsonObj
								.getJSONObject("feed").getString("name"));
						prefManager.setPreference("phone", jsonObj
								.getJSONObject("feed").getString("phone"));
						prefManager.setPreference("email", jsonObj
								.getJSONObject("feed").getString("email"));

						// Notifications are on only when nstatus is exactly "1"; any other text
						// stores false.
						prefManager.setPreference(
								"notification",
								jsonObj.getJSONObject("feed")
										.getString("nstatus").equals("1"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					// The exception is kept in the inherited error field, and handleException
					// shows its message.
					error = e;

				}
			}
			return null;
		}

		@Override
		protected void handleException() {
			showToast(error.getMessage());
		}

		@Override
		protected void handleOnSuccess() {
			launchActivity(MainActivity.class);
			// Finishing removes the sign-in screen, so Back from MainActivity does not return to
			// it.
			finish();
		}

		@Override
		protected void displayProgress() {
			showProgressDialog();
		}

		@Override
		protected void dismissProgress() {
			hideProgressDialog();
		}

	}
}
