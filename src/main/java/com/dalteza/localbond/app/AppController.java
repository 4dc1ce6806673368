package com.dalteza.localbond.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Application class holding the Volley request queue and image loader shared by all screens.
 */
public class AppController extends Application {

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private static AppController mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity, so getInstance returns this from then on.
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	/**
	 * Made on first use with the application context, so the queue holds no screen.
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		// Makes sure mRequestQueue exists before the loader takes it.
		getRequestQueue();
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(this.mRequestQueue,
					new LruBitmapCache());
		}
		return this.mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}

	/**
	 * Bitmap cache for the image loader, sized to an eighth of the memory available to the app
	 * and counted in kilobytes.
	 */
	private static class LruBitmapCache extends LruCache<String, Bitmap> implements
			ImageLoader.ImageCache {

		public LruBitmapCache() {
			// Example: a 64 MB heap limit gives 65536 KB / 8 = 8192 KB for bitmaps.
			super((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counted in KB, the same unit as the limit. A bitmap under 1 KB counts as 0.
			return value.getRowBytes() * value.getHeight() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
