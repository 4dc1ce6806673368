/*
 * Runs the business side of a one-to-one chat between a place, identified by `placeId`, and a
 * user, identified by `uid`. It loads the history with Volley and shows it through
 * `UserChatAdapter`. It sends typed text, the stored location or a picture through three
 * background tasks, each posting to the chat server. A push broadcast received while the screen is
 * resumed triggers a fresh load. The tasks share the activity's fields, such as `placeId`, `uid`,
 * `categoriesList`, `picturePath`, `latvalue` and `longvalue`, which the UI thread sets before
 * starting a task and the task reads later.
 */
package com.dalteza.localbond;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalteza.localbond.adapterold.UserChatAdapter;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.map.ServiceHandler;
import com.dalteza.localbond.util.GenericAsyncTask;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every message this screen sends carries utype "b", and the history request asks for the "b" view
 * of the conversation.
 */
public class ChartActivity  extends BaseActivity {
	/**
	 * Both values come from the launching intent's "placeid" and "title" extras and are passed on
	 * when going back to `ChatUsers` or relaunching this screen.
	 */
	String placeId,name;
	private ListView listView; 
	UserChatAdapter adapter;
	private EditText message;
	private TextView startChat;
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int CAPTURE_PICTURE_INTENT = 0;
	private ImageView attach,send;
	Dialog popup;
	/**
	 * `URL_Business` is rebuilt by each send task on its background thread just before its GET
	 * request.
	 */
	String msg,URL_Business,URL_Business1;
	TextView camera,album,sharelocation,cancel;
	  /**
	   * Set by the share-location handler and read by `ClaimBusinessTaskMap`; a failed parse
	   * leaves the previous value, which is null at first and then appears as "null" in the URL.
	   */
	  Float latvalue,longvalue;
	 String latv,longv;
	 /**
	  * Read from the "uid" extra, defaulting to 0 when the extra is absent.
	  */
	 int uid;
	
	private String regId;
	private WebView webView;
	/**
	 * The push is received as an ordered broadcast, so `abortBroadcast` keeps lower-priority
	 * receivers from getting it; the history is then reloaded from the server instead of being
	 * patched locally.
	 */
	final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("title");
			Log.e("", "received broad cast message-----"+message);
			abortBroadcast();
			loadUserChatHistory();
		}
	};
	/**
	 * Replaced by a new list at the start of each load and appended to locally after each text
	 * send, so it holds the server history plus any unsynced local entries.
	 */
	private List<PlaceDetails> categoriesList = new ArrayList<PlaceDetails>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userchatscreen);
		initLayout();
	}

	private void initLayout()
	{
		initActionBar();
		enableHomeButton();
		setActionTitle(getIntent().getStringExtra("title"));

		listView = (ListView) findViewById(R.id.list1);
		startChat = (TextView) findViewById(R.id.noItemsFound);
		message=(EditText) findViewById(R.id.textthree);
		attach=(ImageView) findViewById(R.id.file);
		send=(ImageView) findViewById(R.id.btn);

		placeId=getIntent().getStringExtra("placeid");
		name=getIntent().getStringExtra("title");
		uid=getIntent().getIntExtra("uid", 0);
		PreferenceManager.getInstance();
		Log.e("","user id---------"+uid);
		Log.e("","placeId id---------"+placeId);
		Log.e("","name is---------"+PreferenceManager.getInstance().getString("businessletter", "").toString());
		String loginname= PreferenceManager.getInstance().getString("name", "").toString();
		Log.e("","user name  is---------"+loginname);
		// to hide onscreen virtual keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Empty text only shows a toast; otherwise the field is cleared at once and the text is
		// handed to the task, which clears the field again when it finishes.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				hideVirtualKeyboard(v);
				msg = message.getText().toString();
				if(msg.equals(""))
				{
					Toast.makeText(getApplicationContext(), "Please Enter message", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Log.e("","message is ----"+msg);
					message.setText("");
					new ClaimBusinessTask().execute(msg);
				}
			}
		});

		attach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupmenu();
			}
		});

		
	}
	/**
	 * The hide is posted to the view's queue, so it runs after the current click handling, and it
	 * uses the token of whichever view has focus at that time, not `aView`.
	 */
	public void hideVirtualKeyboard(View aView) {
		aView.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				// get a reference to the View that currently has focus

				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});
	}

	@Override
	protected void onPause() {
		// Paired with the registration in `onResume`, so pushes reach this screen only while it is
		// in the foreground.
		unregisterReceiver(mBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter("com.dalteza.localbond.GOT_PUSH");
		// raised priority so this receiver can abort the broadcast
		filter.setPriority(2);
		registerReceiver(mBroadcastReceiver, filter);
		super.onResume();
		// Loading on every resume also refreshes the list after returning from the camera, the
		// gallery or the back stack.
		loadUserChatHistory();
	}

	/**
	 * Without a network only a toast is shown and the current list stays as it is; otherwise the
	 * reply replaces the list.
	 */
	private void loadUserChatHistory() 
	{
		if (haveNetworkConnection()) 
		{
			categoriesList = new ArrayList<PlaceDetails>();

			JsonObjectRequest jsonReq = new JsonObjectRequest(
					URLBuilder.getBusinessChatMessages(placeId, uid, "b"), null,
					new Response.Listener<JSONObject>() 
					{
						@Override
						public void onResponse(JSONObject response) 
						{

							hideProgressDialog();
							try
							{
								// A true "error" flag means there is no history: the placeholder
								// text is shown and the list is hidden.
								if (response.getBoolean("error")) 
								{
									startChat.setText("No Chat found yet.");
									listView.setVisibility(View.GONE);
								}
								else 
								{
									JSONArray data = response.getJSONArray("feed");
									categoriesList.clear();

									// Each feed item's mytype, image, thumb, latitude, longitude,
									// message, utype and create_date fill one `PlaceDetails` in
									// that order; a missing key throws `JSONException`, which is
									// only logged, and the partly filled list is not displayed.
									for( int i = 0; i < data.length(); i = i + 1)
									{
										PlaceDetails cat = new PlaceDetails(
												"",
												data.getJSONObject(i).getString("mytype"),
												data.getJSONObject(i).getString("image"),
												data.getJSONObject(i).getString("thumb"),
												data.getJSONObject(i).getString("latitude"), //lat
												data.getJSONObject(i).getString("longitude"),//long
												data.getJSONObject(i).getString("message"),
												data.getJSONObject(i).getString("utype"),
												data.getJSONObject(i).getString("create_date")
												);
										categoriesList.add(cat);
									}
									if(categoriesList != null)
									{
										buildChatHistory();
									}

								}

							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error) 
						{
							VolleyLog.d("Volley", "Error: " + error.getMessage());
							// hide loading
							hideProgressDialog();
						}
					});

			// add to request queue
			AppController.getInstance().addToRequestQueue(jsonReq);
		}
		else 
		{
			showToast(getString(R.string.network_not_available));
		}
	}


	/**
	 * The adapter already on the list is reused through `updateHistory`, and a new one is created
	 * only the first time. For example, a first load of 3 messages sets a new adapter, and a later
	 * send that appends a 4th goes through `updateHistory`.
	 */
	private void buildChatHistory() {

		adapter = (UserChatAdapter) listView.getAdapter();
		// `resetViews` makes the list visible first, so the empty branch below must hide it again.
		resetViews();
		if (adapter != null && categoriesList.size() > 0)
		{

			adapter.updateHistory(categoriesList);

		} else  if (categoriesList.size() > 0) 
		{
			adapter = new UserChatAdapter(this, categoriesList);
			listView.setAdapter(adapter);
		}

		else  
		{
			listView.setVisibility(View.GONE);
		}

	}

	private void resetViews() {
		listView.setVisibility(View.VISIBLE);
		startChat.setVisibility(View.GONE);
	}

	/**
	 * A new dialog is built on every tap, and each option dismisses it. Request code 100 (camera)
	 * and 10 (album) are the codes `onActivityResult` matches on.
	 */
	private void popupmenu() {

		popup = new Dialog(ChartActivity.this);

		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.attachmentmenu);
		popup.show();

		camera=(TextView) popup.findViewById(R.id.camera);
		album=(TextView) popup.findViewById(R.id.album);
		sharelocation=(TextView) popup.findViewById(R.id.sharelocation);
		cancel=(TextView) popup.findViewById(R.id.cancel);

		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, 100);
				popup.dismiss();
			}
		});

		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery(10);
				popup.dismiss();
			}
		});

		sharelocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				PreferenceManager.getInstance();
				String latText = PreferenceManager.getInstance().getString("latvalue", "").toString();
				// Only the latitude text is checked for emptiness before both values are trimmed
				// and parsed.
				if(latText.equals(""))
				{
					// no fix has been stored yet, so there is no location to share
					Toast.makeText(getApplicationContext(), "Location not found", Toast.LENGTH_SHORT).show();
					popup.dismiss();
					return;
				}
				// Keeps all but the final character of the stored text before parsing it as a
				// float.
				latv=latText.substring(0,latText.length()-1).toString();
				try 
				{
					latvalue= Float.parseFloat(latv);
				} catch (NumberFormatException e) {
				}

				String longText = PreferenceManager.getInstance().getString("longvalue", "").toString();
				longv=longText.substring(0,longText.length()-1).toString();
				try 
				{
					longvalue= Float.parseFloat(longv);
				} catch (NumberFormatException e) {
				}


				popup.dismiss();
				// The string argument is not read; the task takes the coordinates from `latvalue`
				// and `longvalue`.
				new ClaimBusinessTaskMap().execute("");
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	} 



	private Uri mCapturedImageURI;
	private String picturePath;
	/**
	 * Asks any app that handles `ACTION_GET_CONTENT` for an image, through a chooser; `req_code`
	 * comes back as the request code of `onActivityResult`.
	 */
	public void openGallery(int req_code){

		Intent intent = new Intent();
		intent.setType("image/*");

		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(Intent.createChooser(intent,"Select file to upload "), req_code);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cancelled or failed results are ignored entirely.
		if (resultCode == RESULT_OK) {

			if (data.getData() != null) {
				mCapturedImageURI = data.getData();
			} else if (requestCode != 100) {
				Log.d("selectedPath1 : ", "Came here its null !");
				Toast.makeText(getApplicationContext(),
						"failed to get Image!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (requestCode == 100  && resultCode == RESULT_OK)
			{ 
				// the camera returns its picture as a thumbnail in the "data" extra, with no uri
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				// The thumbnail is written as a JPEG at quality 100 to a timestamped file in the
				// cache directory, so `UpdateOfferTask` can upload it from a path.
				picturePath = new File(getCacheDir(), "camera" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
				try {
					FileOutputStream out = new FileOutputStream(picturePath);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				new UpdateOfferTask().execute();
				
			}

			// Gallery picks are turned into a readable file path before the upload starts.
			if(requestCode == 10)
			{
				picturePath = getPath(mCapturedImageURI);
				new UpdateOfferTask().execute();
			}
		}

	}
	/**
	 * Returns the media store's DATA column when the provider has a non-null value. Otherwise it
	 * streams the content into a timestamped cache file and returns that copy's absolute path.
	 */
	public String getPath(Uri uri) {

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor == null ? -1 : cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index != -1 && cursor.moveToFirst() && cursor.getString(column_index) != null) {
			return cursor.getString(column_index);
		}
		// no file path from the provider (a documents provider): copy the picture to a file of our own
		File copy = new File(getCacheDir(), "album" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(copy);
			// Copies in 8 KiB chunks until `read` returns -1 at the end of the stream.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copy.getAbsolutePath();
	}

	/**
	 * Home goes to `ChatUsers` with the same place and title extras, and this screen finishes, so
	 * it is not left on the back stack.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go back to the chat users list.
			Intent intent=new Intent(this,ChatUsers.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("placeid", placeId);
			intent.putExtra("title", name);
			startActivity(intent);
			finish();
			result =  true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back behaves like the home button; any other key returns false and is not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this,ChatUsers.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("placeid", placeId);
			intent.putExtra("title", name);
			startActivity(intent);
			finish();
			return true;
		}
		return result;
	}


	/**
	 * Sends one text message by GET. `isSent` becomes true only when the server returns a body
	 * that parses as a JSON object, and the body's content is not examined.
	 */
	private class ClaimBusinessTask extends AsyncTask<String, Void, Void> {
		private String sentMessage;
		boolean isSent = false;
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... arg) {

			try {
				ServiceHandler serviceClient = new ServiceHandler();
				sentMessage = arg[0];
				try {
					// `uid` is appended as a plain int, while the other values are URL-encoded;
					// for example, "hi there" becomes "hi+there".
					URL_Business="http://chat-service.example/app/admin/v1/send_notification.php?to="+uid+"&from="+ URLEncoder.encode(placeId,"UTF-8")+"&utype="+URLEncoder.encode("b","UTF-8")+"&msg="+URLEncoder.encode(sentMessage,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.e("","URL_Business------"+URL_Business);
				String json = serviceClient.makeServiceCall(URL_Business,
						ServiceHandler.GET, null);

				Log.e("","json------"+json);
				if (json != null) {
					Log.e("","if case------");
					// Parsed only to check that the reply is JSON; a `JSONException` skips the
					// next line and leaves `isSent` false.
					new JSONObject(json);
					isSent = true;
					Log.e("","isSent------"+isSent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			message.setText("");
			// The sent text is appended locally with "just now", or "not sent" on failure, as its
			// date, instead of reloading from the server.
			if (isSent)
			{
				Log.e("","isSent if case -----"+isSent);
				PlaceDetails cat = new PlaceDetails("", "text", "", "", "", "", sentMessage, "b", "just now");
				categoriesList.add(cat);
				buildChatHistory();

			}
			else 
			{
				Log.e("","isSent else case------"+isSent);
				PlaceDetails cat = new PlaceDetails("", "text", "", "", "", "", sentMessage, "b", "not sent");
				categoriesList.add(cat);
				buildChatHistory();

			}

		}
	}

	/**
	 * Sends the shared location to the same endpoint, with lat and long parameters in place of
	 * msg.
	 */
	private class ClaimBusinessTaskMap extends AsyncTask<String, Void, Void> {
		boolean isSent = false;
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... arg) {

			try {
				ServiceHandler serviceClient = new ServiceHandler();
				try {
					URL_Business="http://chat-service.example/app/admin/v1/send_notification.php?to="+uid+"&from="+ URLEncoder.encode(placeId,"UTF-8")+"&utype="+URLEncoder.encode("b","UTF-8")+"&lat="+latvalue+"&long="+longvalue;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.e("","URL_Business------"+URL_Business);
				String json = serviceClient.makeServiceCall(URL_Business,
						ServiceHandler.GET, null);

				Log.e("","json------"+json);
				if (json != null) {
					Log.e("","if case------");
					new JSONObject(json);
					isSent = true;
					Log.e("","isSent------"+isSent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			message.setText("");
			// Both outcomes relaunch this screen with the same uid, place and title and finish the
			// current one, so the history is reloaded from the server either way.
			if (isSent)
			{
				Intent intent=new Intent(ChartActivity.this,ChartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("uid", uid);
				intent.putExtra("placeid", placeId);
				intent.putExtra("title", name);
				startActivity(intent);
				finish();

			}
			else 
			{
				Intent intent=new Intent(ChartActivity.this,ChartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("uid", uid);
				intent.putExtra("placeid", placeId);
				intent.putExtra("title", name);
				startActivity(intent);
				finish();

			}

		}
	}

	
	/**
	 * Uploads `picturePath` as a multipart POST to the image chat endpoint, with the form fields
	 * utype=b, to=uid and from=placeId followed by the file part. The progress hooks show and hide
	 * the base activity's dialog.
	 */
	private class UpdateOfferTask extends GenericAsyncTask {

		@Override
		protected void displayProgress() {
			showProgressDialog();
			
		}

		@Override
		protected void dismissProgress()
		{
			hideProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			FileInputStream mediaStream = null;
			DataOutputStream stream = null;

			String currentMediaUrl = picturePath;
			String url =URLBuilder.senduserchatwithimage();

			HttpURLConnection connection = null;

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			// Each part starts with "--*****", and the body ends with "--*****--".
			String boundary = "*****";

			// Caps each chunk at 10 MiB, which is 10485760 bytes after the int cast.
			double maxBufferSize = 1024*1024*10.0;

			try {
				File m = new File(currentMediaUrl);
				Log.d("TEST", "MEDIA SIZE : " + m.length());
				URL uploadUrl = new URL(url);
				connection = (HttpURLConnection) uploadUrl
						.openConnection();
				connection.setConnectTimeout(10 * 1000);

				mediaStream = new FileInputStream(m);

				Log.d("TEST", "MEDIA URL : " + currentMediaUrl);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				connection.setRequestMethod("POST");

				connection.setRequestProperty("Connection", "Keep-Alive");

				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				stream = new DataOutputStream(connection.getOutputStream());
				StringBuffer res = new StringBuffer(twoHyphens + boundary
						+ lineEnd);
				res.append("Content-Disposition: form-data; name=\"").append("utype").append("\"\r\n").append("\r\n")
				.append("b").append("\r\n").append("--")
				.append(boundary).append("\r\n");

				res.append("Content-Disposition: form-data; name=\"").append("to").append("\"\r\n").append("\r\n")
				.append(uid).append("\r\n").append("--")
				.append(boundary).append("\r\n");

				res.append("Content-Disposition: form-data; name=\"").append("from").append("\"\r\n").append("\r\n")
				.append(placeId).append("\r\n").append("--")
				.append(boundary).append("\r\n");
				
				
				// The file part carries no Content-Type header, and its filename is the full local
				// path.
				res.append("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + currentMediaUrl + "\"" + lineEnd);
				res.append(lineEnd);
				Log.e("","final res value-------"+res.toString());
				stream.writeBytes(res.toString());

				// Chunk sizes follow `available()`. For example, a 25 MiB file is sent as 10, 10
				// and 5 MiB chunks; then `available()` gives 0, the read of 0 bytes returns 0, and
				// the loop stops.
				int bytesAvailable = mediaStream.available();
				int bufferSize = Math.min(bytesAvailable, (int) maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				int bytesRead = mediaStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					stream.write(buffer, 0, bytesRead);
					bytesAvailable = mediaStream.available();
					bufferSize = Math.min(bytesAvailable, (int) maxBufferSize);
					bytesRead = mediaStream.read(buffer, 0, bufferSize);
				}

				stream.writeBytes(lineEnd);
				stream.writeBytes(twoHyphens + boundary + twoHyphens
						+ lineEnd);

				// Reading the response code sends the request; any status other than 200 is stored
				// in `error`, the same field the catch fills and `handleException` reads.
				int status = connection.getResponseCode();
				if (status == HttpURLConnection.HTTP_OK) {
					Log.d("TEST", "CONTENT UPLOADED");
				} else {
					this.error = new IOException("upload failed: HTTP " + status);
				}

			} catch (Exception e) {
				this.error = e;
				e.printStackTrace();
			} finally {
				try {
					// The output stream is flushed and closed only when the file stream was
					// opened.
					if (mediaStream != null) {

						mediaStream.close();
						if (stream != null) {
							stream.flush();
							stream.close();
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * Shows a toast, then relaunches this screen with the same extras so the history reloads
		 * and includes the uploaded image.
		 */
		@Override
		protected void handleOnSuccess()
		{
			
			showToast(getString(R.string.updated_successfully));
			Intent intent=new Intent(ChartActivity.this,ChartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("uid", uid);
			intent.putExtra("placeid", placeId);
			intent.putExtra("title", name);
			startActivity(intent);
			finish();
			Log.e("","final picture path----"+picturePath);
		}

		/**
		 * Only logs the stored error's message; the user sees no message and stays on the current
		 * screen.
		 */
		@Override
		protected void handleException()
		{
			Log.d("TEST", "ERROR : " + error.getMessage());
		}
	}

}
