/*
 * Binds PlaceDetails to event-style rows with a title, a date and a photo loaded over the network
 * by Volley's NetworkImageView through the app-wide ImageLoader. getView reuses a recycled row
 * when one is passed, reads the ViewHolder that getConvertView stored in its tag, and fills it
 * from the item at that position. The backing list is held by reference; updatePlaceList replaces
 * it and remove shortens it, each followed by a redraw.
 */
package com.dalteza.localbond.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalteza.localbond.R;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;

import java.util.List;

public class PlacesAdapter2 extends BaseAdapter {
	private List<PlaceDetails> placeList;
	private LayoutInflater inflater;
	private Location currentLoc;
	/**
	 * Taken once per adapter from the AppController singleton, so the image requests of every row
	 * go through that one loader.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	public PlacesAdapter2(Context context, List<PlaceDetails> newTodoList) {
		this.placeList = newTodoList;
		inflater = LayoutInflater.from(context);
	}

	public void updatePlaceList(List<PlaceDetails> rows) {
		this.placeList = rows;
		notifyDataSetChanged();
	}

	public void remove(int pos) {
		placeList.remove(pos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return placeList.size();
	}

	@Override
	public Object getItem(int position) {
		return placeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = getConvertView();

		ViewHolder holder = (ViewHolder) convertView.getTag();
		updateView(position, holder);

		return convertView;
	}

	private View getConvertView() {
		ViewHolder holder = new ViewHolder();

		View row = inflater.inflate(R.layout.eventlayout, null);
		// The ids looked up here must exist in eventlayout, or the casts and setters in updateView
		// fail on null views.
		holder.img = (NetworkImageView) row.findViewById(R.id.photo);
		holder.ttle = (TextView) row.findViewById(R.id.title);
		holder.dt = (TextView) row.findViewById(R.id.date);
		row.setTag(holder);

		return row;
	}

	private void updateView(int position, ViewHolder holder) {
		PlaceDetails placeInfo = placeList.get(position);
		holder.ttle.setText(placeInfo.getmtitle());
		holder.dt.setText(placeInfo.getmdate());
		// On a recycled row, setting a new URL makes NetworkImageView drop the request for the
		// row's previous URL and load this one.
		holder.img.setImageUrl(placeInfo.getmimage(), imageLoader);
	}

	private class ViewHolder {
		TextView ttle;
		TextView dt;
		NetworkImageView img;
	}

	/**
	 * Same scaling as in PlacesAdapter: round(0.126, 2) scales to 12.6, rounds to 13 and returns
	 * 0.13; a negative precision throws.
	 */
	public static double round(double unrounded, int precision) {
		if (precision < 0)
			throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, precision);
		long tmp = Math.round(unrounded * factor);
		double rounded = tmp / ((double) factor);
		return rounded;
	}
}
