/*
 * Binds PlaceDetails to rows showing name, vicinity, a verified mark and, when a current location
 * was given, the distance to it in kilometres. Rows are recycled: getConvertView inflates a row
 * and stores its ViewHolder in the tag, and getView refills that holder for each position through
 * updateView. The list is held by reference and can be replaced with updatePlaceList or shortened
 * with remove, both of which redraw the list.
 */
package com.dalteza.localbond.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteza.localbond.R;
import com.dalteza.localbond.categories.model.PlaceDetails;

import java.util.List;

public class PlacesAdapter extends BaseAdapter {
	private List<PlaceDetails> placeList;

	private LayoutInflater inflater;

	/**
	 * Distances are measured from here; it may be null, and then updateView sets no distance text.
	 */
	private Location currentLoc;

	public PlacesAdapter(Context context, List<PlaceDetails> newTodoList,
			Location currLocation) {
		currentLoc = currLocation;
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
		// Ids are the positions, so an item's id shifts after a removal above it.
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

		View row = inflater.inflate(R.layout.bazar_list, null);
		holder.vicinity = (TextView) row.findViewById(R.id.vicinity);
		holder.distance = (TextView) row.findViewById(R.id.distance);
		holder.placeName = (TextView) row.findViewById(R.id.placeName);
		holder.identity = (ImageView) row.findViewById(R.id.identity);
		row.setTag(holder);

		return row;
	}

	private void updateView(int position, ViewHolder holder) {
		PlaceDetails placeInfo = placeList.get(position);
		holder.vicinity.setText(placeInfo.getVicinity());
		holder.placeName.setText(placeInfo.getName());
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout is the same for
		// verified and unverified places.
		holder.identity.setVisibility(placeInfo.isVerified() ? View.VISIBLE
				: View.INVISIBLE);
		if (currentLoc != null) {
			// distanceTo gives metres, so 1534.7 m becomes 1.5347 km, rounded to 1.53 and shown as
			// "1.53 km".
			double distanceinKM = (round(
					currentLoc.distanceTo(placeInfo.getLocation()) / 1000f, 2));
			holder.distance.setText(distanceinKM + " km");
		}
	}

	private class ViewHolder {
		TextView vicinity;
		TextView distance;
		TextView placeName;
		ImageView identity;
	}

	/**
	 * Scales by 10 to the precision, rounds to a whole long and scales back: round(1.23456, 2)
	 * uses factor 100, 123.456 rounds to 123, and 123 / 100.0 is 1.23. A negative precision throws
	 * IllegalArgumentException.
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
