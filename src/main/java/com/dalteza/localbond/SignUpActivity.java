/*
 * Sign-up screen that validates name, email, password and phone, then sends them to the server
 * together with a push registration id. The GCM registration id is read, or requested and polled
 * for, when the screen is built, and read again on each send click. Only input that passes every
 * check is wrapped in a UserDetails and handed to SendFeedback. That task makes the request off
 * the main thread and stores the returned user fields as preferences. It then opens MainActivity
 * on success or shows the error message.
 */
package com.dalteza.localbond;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteza.localbond.map.ServiceHandler;
import com.dalteza.localbond.model.UserDetails;
import com.dalteza.localbond.model.ValidationException;
import com.dalteza.localbond.util.GenericAsyncTask;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {
	private TextView login;
	private EditText fullName, password, emailId, subject;
	private Button send;
	public String pname;
	public String pemail;
	private ImageView gplus, fb;
	private String regId;
	private PreferenceManager prefManager;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		prefManager = PreferenceManager.getInstance();
		Init();
	}

	private void Init() {
		initActionBar();
		setActionTitle(getString(R.string.label_sign_up));

		fullName = (EditText) findViewById(R.id.fname);
		emailId = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		subject = (EditText) findViewById(R.id.subject);
		send = (Button) findViewById(R.id.btn_send);
		login = (TextView) findViewById(R.id.login);

		// Both device and manifest checks run before any other GCMRegistrar call.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		regId = GCMRegistrar.getRegistrationId(this);
		// When no registration id is stored yet, registration is requested and the id is polled
		// for.
		if (regId.equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			int counter = 0;
			// poll for the registration id, at most 100 times
			do {
				regId = GCMRegistrar.getRegistrationId(this);
			} while (++counter != 100 && (regId == null || regId.equals("")));

			// The id is read once more after the loop, so regId holds the latest value even when
			// all 100 polls came back empty.
			regId = GCMRegistrar.getRegistrationId(this);
			Log.e("", "regId value is-------" + regId);

		} else {
			if (GCMRegistrar.isRegisteredOnServer(this)) {
			}
		}
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchActivity(LoginActivity.class);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is re-read on every click, since registration may finish after Init ran.
				regId = GCMRegistrar.getRegistrationId(getApplicationContext());
				if (haveNetworkConnection()) {
					String Email = emailId.getText().toString();
					String Phone = subject.getText().toString();
					String Password = password.getText().toString();
					String FullName = fullName.getText().toString();
					// Checks run in a fixed order and only the first failing one is reported: name
					// present, email present, email format, password present, phone present, then
					// phone length.
					if (FullName.equals("")) {
						Toast.makeText(getApplicationContext(),
								"Please Enter Name.", Toast.LENGTH_SHORT).show();

					} else if (Email.equals("")) {
						Toast.makeText(getApplicationContext(),
								"Please Enter Email Address", Toast.LENGTH_SHORT)
								.show();

					} else if (Email
							.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
						if (Password.equals("")) {
							Toast.makeText(getApplicationContext(),
									"Please Enter Password", Toast.LENGTH_SHORT)
									.show();

						} else if (Phone.equals("")) {
							Toast.makeText(getApplicationContext(),
									"Please Enter Phone Number",
									Toast.LENGTH_SHORT).show();

						}

						else if (Phone.length() <= 13 && Phone.length() >= 6) {
							// Reached only for a phone of 6 to 13 characters inclusive. For
							// example, 9876543210 (10 characters) passes, while 12345 (5) falls to
							// the else branch. The characters themselves are not checked.
							UserDetails user = new UserDetails();
							user.setName(FullName);
							user.setEmail(Email);
							user.setPassword(Password);
							user.setPhone(Phone);
							user.setRegId(regId);

							// Runs the request off the UI thread with the validated details.
							new SendFeedback(user).execute();

						} else {
							Toast.makeText(getApplicationContext(),
									"Please Enter Valid Phone Number",
									Toast.LENGTH_SHORT).show();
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

	/**
	 * Task that performs the sign-up request. details is fixed when the task is constructed, and
	 * any failure is recorded in error for handleException to read.
	 */
	private class SendFeedback extends GenericAsyncTask {

		private UserDetails details;

		private SendFeedback(UserDetails details) {

			this.details = details;
		}

		protected void onPreExecute(Void... param) {
		};

		@Override
		protected Void doInBackground(Void... param) {
			ServiceHandler serviceClient = new ServiceHandler();
			String json = serviceClient.makeServiceCall(URLBuilder.getSignUpURL(
					details.getName(), details.getPhone(), details.getEmail(),
					details.getPassword(), details.getRegId()), ServiceHandler.GET, null);
			// A null reply skips parsing, so no preference is written and error stays unset.
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					if (jsonObj.getBoolean("error")) {
						// A server-side rejection becomes a ValidationException carrying the
						// server's message. It is caught below like any parse failure.
						throw new ValidationException(jsonObj.getString("message"));

					}else{
						// Each preference is written as soon as its field is read. A missing field
						// stops the later writes but leaves the earlier ones stored.
						prefManager.setPreference("tos", true);
						prefManager.setPreference("userid", jsonObj
								.getJSONObject("feed").getString("userid"));
						prefManager.setPreference("name", jsonObj
								.getJSONObject("feed").getString("name"));
						prefManager.setPreference("phone", jsonObj
								.getJSONObject("feed").getString("phone"));
						prefManager.setPreference("email", jsonObj
								.getJSONObject("feed").getString("email"));

						// Notifications count as enabled only when nstatus is exactly "1".
						prefManager.setPreference(
								"notification",
								jsonObj.getJSONObject("feed")
										.getString("nstatus").equals("1"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					error = e;

				}
			}
			return null;
		}

		protected void onPostExecute(Void... param) {
		}

		@Override
		protected void handleException() {
			// Shows the message of whichever exception doInBackground stored, whether from the
			// server or from parsing.
			showToast(error.getMessage());
		}

		@Override
		protected void handleOnSuccess() {
			launchActivity(MainActivity.class);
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

	// facebook sign-up
	// features
	private Facebook facebook = new Facebook(APP_ID);
	/**
	 * APP_ID is static, so it is already set when the instance field facebook, declared above it,
	 * is built from it.
	 */
	private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	String FILENAME = "AndroidSSO_data";
	public static SharedPreferences mPrefs;

	private AsyncFacebookRunner mAsyncRunner;
	private static final String TAG = "MainActivity";
	private ConnectionResult mConnectionResult;
	private boolean mIntentInProgress;
	private boolean mSignInClicked;

}
