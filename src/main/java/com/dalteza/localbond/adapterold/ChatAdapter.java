/*
 * Lists PlaceDetails items as rows showing a name and a vicinity, reusing any row view the list
 * passes back. getView inflates a row through getConvertView only when none is offered, then fills
 * it through the holder stored as the view's tag. updateChatHistory swaps in a new list and
 * triggers a redraw, and the static round helper rounds a value to a given number of decimal
 * places.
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

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private List<PlaceDetails> categories;
	private LayoutInflater inflater;

	public ChatAdapter(Context context,ArrayList<PlaceDetails> chatlist) {
		inflater = LayoutInflater.from(context);
		this.categories = chatlist;
	}

	public void updateChatHistory(List<PlaceDetails> list) {
		this.categories = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int i) {
		return categories.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		View v = view;
		ViewHolder holder;

		// Only a null view is inflated; a recycled view already carries its holder tag, so it is
		// only refilled.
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

		// The distance view is hidden because these rows show only the name and the vicinity.
		View dis = v.findViewById(R.id.distance);
		dis.setVisibility(View.GONE);

		v.setTag(holder);

		return v;

	}

	private void updateView(int index, ViewHolder holder) {
		PlaceDetails tcategory = categories.get(index);

		holder.name.setText(tcategory.getName());
		holder.vicinity.setText(tcategory.getVicinity());

	}

	private class ViewHolder {
		TextView vicinity;
		TextView name;
	}

	/**
	 * Scales by 10^places, rounds to the nearest long and scales back; for example 12.3456 with 2
	 * places gives 1234.56, then 1235, then 12.35. Negative places throw IllegalArgumentException.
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
