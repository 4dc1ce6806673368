/*
 * Lists PlaceDetails places with name, vicinity and distance, all drawn in a font loaded from the
 * app's assets. getView inflates a new bazar_list row on every call, computes the distance between
 * the place's current and destination points, and writes it rounded to two decimals. getItem
 * returns the position rather than the item.
 */
package com.dalteza.localbond.adapterold;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalteza.localbond.R;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter  extends BaseAdapter {

	private Context mContext;
	List<PlaceDetails> data;

	private DatabaseHelper db;

	public SelectAdapter(Context context, ArrayList<PlaceDetails> categoriesList) {
		mContext = context;
		this.data = categoriesList;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.bazar_list, null);

		RelativeLayout backgroundlayout = (RelativeLayout) v.findViewById(R.id.listid);
		TextView name = (TextView) v.findViewById(R.id.placeName);
		TextView mVicinity = (TextView) v.findViewById(R.id.vicinity);

		TextView distance = (TextView) v.findViewById(R.id.distance);

		name.setText(data.get(position).getName());

		mVicinity.setText(data.get(position).getVicinity());

		// The typeface is loaded from assets on every getView call and applied to all three text
		// views.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lobster-Regular2.ttf");

		name.setTypeface(tf);
		mVicinity.setTypeface(tf);
		distance.setTypeface(tf);

		// distance in kilometres, rounded to two decimals
		float dis1 = ((data.get(position).getCurrent().distanceTo(data.get(position).getDestination()))) / 1000;
		// For example, 1534 divided by 1000 gives 1.534, which round turns into 1.53.
		double dis = round(dis1, 2);

		// The distance is shown with a trailing space, such as "1.53 ".
		distance.setText(dis + " ");

		return v;
	}

	/**
	 * Rounds half up to the given number of places; for example 12.3456 with 2 places gives 12.35.
	 * Negative places throw IllegalArgumentException.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}
}
