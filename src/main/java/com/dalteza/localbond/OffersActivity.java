/*
 * Lets the user pick a gallery image, preview it, and post it with a typed description as a
 * hand-built multipart form upload. onActivityResult resolves the picked image to a file path in
 * picturePath, which UpdateOfferTask later reads on its background thread. The task also takes the
 * title, address and placeid extras from the launching intent and the user id from stored
 * preferences. A 200 reply shows a success toast and closes the screen; any other status or
 * exception is stored in error and reported with a retry toast.
 */
package com.dalteza.localbond;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalteza.localbond.util.GenericAsyncTask;
import com.dalteza.localbond.util.PreferenceManager;
import com.dalteza.localbond.util.URLBuilder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OffersActivity extends BaseActivity {

	/**
	 * Request code that ties the gallery pick to onActivityResult; the two only need to use the
	 * same value.
	 */
	private static int RESULT_LOAD_IMAGE = 1;

	private ImageView imageView;
	private Button buttonLoadImage, submitOffer;
	/**
	 * Absolute path from the MediaStore DATA column, set only after a successful pick; it stays
	 * null until then, so new File(null) throws and the failure path runs if submit comes first.
	 */
	private String picturePath;
	private EditText description;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offers);

		initLayout();

	}

	private void initLayout() {
		initActionBar();
		enableHomeButton();
		setActionTitle(getString(R.string.label_post_update));

		buttonLoadImage = (Button) findViewById(R.id.loadPicture);
		description = (EditText) findViewById(R.id.description);
		submitOffer = (Button) findViewById(R.id.update);

		buttonLoadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// ACTION_PICK on the external images content URI opens a picker, and the chosen
				// item's content URI comes back through onActivityResult.
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});
		submitOffer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new UpdateOfferTask().execute();

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// All three must hold: the request code matches, the user did not cancel, and the result
		// carries data.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			// Querying the content URI for the DATA column gives a single row whose value is the
			// image's path on disk.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();

			// Hiding the pick button leaves room for the preview and allows only one image per
			// post.
			buttonLoadImage.setVisibility(View.GONE);
			imageView = (ImageView) findViewById(R.id.imgView);
			imageView.setVisibility(View.VISIBLE);
			Log.e("", "picturePath-----" + picturePath);
			imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));

		}
	}

	/**
	 * Uploads the post on a background thread and shows the progress dialog around it; the outcome
	 * goes to handleOnSuccess or handleException.
	 */
	private class UpdateOfferTask extends GenericAsyncTask {

		@Override
		protected void displayProgress() {
			showProgressDialog();
		}

		@Override
		protected void dismissProgress() {

			hideProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {

			DataOutputStream dos = null;
			FileInputStream fis = null;
			HttpURLConnection conn = null;
			int bytesRead, bytesAvailable, bufferSize;
			byte[] buffer;
			// Upper limit per chunk: 10 * 1024 * 1024 = 10,485,760 bytes.
			double maxBufferSize = 10 * 1024 * 1024;
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			// The Content-Type header declares this boundary; each part opens with "--" plus
			// boundary, and the body closes with "--" plus boundary plus "--".
			String boundary = "*****";
			try {

				File file = new File(picturePath);

				Log.d("TEST", "MEDIA SIZE : " + file.length());

				URL connectURL = new URL(URLBuilder.getAddOfferURL());
				conn = (HttpURLConnection) connectURL
						.openConnection();
				// Ten-second connect timeout; no read timeout is set here.
				conn.setConnectTimeout(10000);
				fis = new FileInputStream(file);
				Log.d("TEST", "MEDIA URL : " + picturePath);

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				conn.setRequestMethod("POST");

				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				dos = new DataOutputStream(conn.getOutputStream());

				// Text parts go in the order title, address, userId, placeid, description, status,
				// each as a Content-Disposition header, a blank line, the value and CRLF, then the
				// next boundary line. A missing intent extra is concatenated as the text "null".
				StringBuffer res = new StringBuffer();
				res.append(twoHyphens + boundary + lineEnd);
				res.append("Content-Disposition: form-data; name=\"" + "title"
						+ "\"\r\n");
				res.append("\r\n" + getIntent().getStringExtra("title")
						+ "\r\n");
				res.append("--" + boundary + "\r\n");

				res.append("Content-Disposition: form-data; name=\""
						+ "address" + "\"\r\n");
				res.append("\r\n" + getIntent().getStringExtra("address")
						+ "\r\n");
				res.append("--" + boundary + "\r\n");

				res.append("Content-Disposition: form-data; name=\"" + "userId"
						+ "\"\r\n");
				res.append("\r\n" + PreferenceManager.getInstance().getString("userid", "") + "\r\n");
				res.append("--" + boundary + "\r\n");

				res.append("Content-Disposition: form-data; name=\""
						+ "placeid" + "\"\r\n");
				res.append("\r\n" + getIntent().getStringExtra("placeid")
						+ "\r\n");
				res.append("--" + boundary + "\r\n");

				res.append("Content-Disposition: form-data; name=\""
						+ "description" + "\"\r\n");
				res.append("\r\n" + description.getText().toString() + "\r\n");
				res.append("--" + boundary + "\r\n");

				res.append("Content-Disposition: form-data; name=\"" + "status"
						+ "\"\r\n");
				// The status field is always sent as "1".
				res.append("\r\n" + "1" + "\r\n");
				res.append("--" + boundary + "\r\n");

				// The file part carries the full local path as its filename and has no
				// Content-Type header of its own; the blank line after it starts the raw image
				// bytes.
				res.append("Content-Disposition: form-data; name=\"uploaded_file\";"
						+ "filename=\"" + picturePath + "\"" + lineEnd);
				res.append(lineEnd);
				dos.writeBytes(res.toString());

				// Each read is sized by fis.available(), capped at the chunk limit. For a
				// 3,145,728-byte file the first read takes all of it, then available() is 0, a
				// zero-length read returns 0, and the loop ends.
				bytesAvailable = fis.available();
				bufferSize = Math.min(bytesAvailable, (int) maxBufferSize);
				buffer = new byte[bufferSize];
				bytesRead = fis.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bytesAvailable = fis.available();
					bufferSize = Math.min(bytesAvailable, (int) maxBufferSize);
					bytesRead = fis.read(buffer, 0, bufferSize);
				}
				// The CRLF ends the file part, and the next line writes the closing delimiter.
				dos.writeBytes(lineEnd);

				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// getResponseCode sends the request and waits for the reply; only 200 counts as
				// success, and any other code is stored in error as an IOException carrying that
				// code.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Log.d("TEST", "CONTENT UPLOADED");
				} else {
					error = new IOException("Server answered " + conn.getResponseCode());
				}
			} catch (Exception e) {
				error = e;
				e.printStackTrace();
			} finally {

				// Closes the file stream, flushes and closes the request body, then disconnects.
				try {
					if (fis != null) {
						fis.close();
						if (dos != null) {
							dos.flush();
							dos.close();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			return null;
		}

		@Override
		protected void handleOnSuccess() {
			// Confirms the post and closes this screen, returning to the one that launched it.
			showToast(getString(R.string.updated_successfully));
			finish();

		}

		@Override
		protected void handleException() {
			// Logs the stored exception's message before telling the user to retry.
			Log.d("TEST", "ERROR : " + error.getMessage());
			showToast("Update not posted, please try again.");
		}

	}

	/**
	 * The home/up button closes the screen; any other item goes to the base class.
	 */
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
};
