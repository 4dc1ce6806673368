package com.dalteza.localbond.util;

import android.os.AsyncTask;

/**
 * A background task that shows progress while it runs. doInBackground stores any failure in
 * error; afterwards the progress is dismissed and either handleOnSuccess or handleException runs.
 */
public abstract class GenericAsyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * A subclass's doInBackground sets this on failure. Any non-null value routes onPostExecute to
	 * handleException instead of handleOnSuccess.
	 */
	protected Exception error;

	@Override
	protected void onPreExecute() {
		displayProgress();
	}

	@Override
	protected void onPostExecute(Void result) {
		// Progress is dismissed before either handler runs, on both the success and the failure
		// path.
		dismissProgress();
		if (error != null) {
			handleException();
		} else {
			handleOnSuccess();
		}
	}

	protected abstract void displayProgress();

	protected abstract void dismissProgress();

	protected abstract void handleOnSuccess();

	protected abstract void handleException();
}
