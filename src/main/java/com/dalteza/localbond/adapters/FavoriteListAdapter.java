/*
 * Shows Favorite entries in a ListView, one row each with the name and address, reusing rows
 * through a ViewHolder kept in each row's tag. The adapter keeps the caller's list object itself,
 * so getCount, getItem and getView read that same list, and changes made through remove or by the
 * caller both show up.
 */
package com.dalteza.localbond.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalteza.localbond.R;
import com.dalteza.localbond.categories.model.Favorite;

import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {
	private List<Favorite> favorites;

	private LayoutInflater inflater;

	public FavoriteListAdapter(Context context, List<Favorite> favorites) {
		inflater = LayoutInflater.from(context);
		this.favorites = favorites;
	}

	/**
	 * Replaces the backing list and redraws; passing the list the adapter already holds simply
	 * redraws it.
	 */
	public void updateFavoriteList(List<Favorite> favorites) {
		this.favorites = favorites;
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller redraws once its removals are done.
	 */
	public void remove(int pos) {
		favorites.remove(pos);
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return favorites.get(position);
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

		View row = inflater.inflate(R.layout.recent_list, null);
		holder.name = (TextView) row.findViewById(R.id.from);
		holder.vicinity = (TextView) row.findViewById(R.id.to);
		// Favorites show no distance, so the layout's distance field is hidden with GONE, which
		// also frees its space in the row.
		View distanceView = row.findViewById(R.id.distance);
		distanceView.setVisibility(View.GONE);

		row.setTag(holder);

		return row;
	}

	private void updateView(int position, ViewHolder holder) {
		Favorite favorite = favorites.get(position);
		holder.vicinity.setText(favorite.getAddress());
		holder.name.setText(favorite.getName());
	}

	private class ViewHolder {
		TextView vicinity;
		TextView name;

	}
}
