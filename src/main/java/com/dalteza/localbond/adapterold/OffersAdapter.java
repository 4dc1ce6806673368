/*
 * Lists PlaceDetails offers as rows with name, vicinity and a status badge, reusing recycled row
 * views through a tagged holder. updateOffers swaps in a new list and triggers a redraw, and round
 * is a static decimal-rounding helper.
 */
package com.dalteza.localbond.adapterold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalteza.localbond.R;
import com.dalteza.localbond.categories.model.PlaceDetails;

import java.util.List;

public class OffersAdapter extends BaseAdapter {

	
	private List<PlaceDetails> offers;
	private LayoutInflater inflater;
	

	public OffersAdapter(Context context,List<PlaceDetails> results) {
		inflater = LayoutInflater.from(context);
		this.offers = results;
	}

	public void updateOffers(List<PlaceDetails> results) {
		this.offers = results;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return offers.size();
	}

	@Override
	public Object getItem(int i) {
		return offers.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		View v = view;
		ViewHolder holder;

		// A view is inflated only when the list offers none; a reused view keeps its holder tag
		// and is only refilled.
		if (v == null) {
			v = getConvertView();
		}

		holder = (ViewHolder) v.getTag();
		updateView(i, holder);

		return v;
	}

	private View getConvertView() {

		View v = inflater.inflate(R.layout.recent_list, null);

		ViewHolder holder = new ViewHolder();
		holder.vicinity = (TextView) v.findViewById(R.id.to);
		holder.name = (TextView) v.findViewById(R.id.from);
		// The distance view of recent_list is used here as the status badge rather than hidden.
		holder.status = (TextView) v.findViewById(R.id.distance);

		
		v.setTag(holder);

		return v;

	}

	private void updateView(int index, ViewHolder holder) {
		PlaceDetails tcategory = offers.get(index);

		holder.name.setText(tcategory.getName());
		holder.vicinity.setText(tcategory.getVicinity());
		
		
		  // Verified offers get the success background and all others the progress background.
		  // Both cases are set on every fill, so a recycled row never keeps a stale badge.
		  if(tcategory.isVerified())
			   holder.status.setBackgroundResource(R.drawable.success);
		   else
			   holder.status.setBackgroundResource(R.drawable.progress);

		

	}

	private class ViewHolder {
		TextView vicinity;
		TextView name;
		TextView status;
	}

	/**
	 * Rounds to the given number of places; for example 12.3456 with 2 places gives 1234.56, then
	 * 1235, then 12.35. Negative places throw IllegalArgumentException.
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
