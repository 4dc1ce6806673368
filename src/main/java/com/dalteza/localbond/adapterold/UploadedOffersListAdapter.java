/*
 * Binds a list of Movie records to rows of the upload_list_row layout, showing each item's
 * thumbnail, title and year. getView reuses a recycled row when the list supplies one; otherwise
 * getConvertView inflates a new row and stores a ViewHolder in its tag. updateView then fills that
 * holder from the item at the given position. The list is held by reference: updateOffersList
 * swaps it and redraws, while removeItem edits it in place.
 */
package com.dalteza.localbond.adapterold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalteza.localbond.R;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.model.Movie;

import java.util.List;

public class UploadedOffersListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Assigned here and again in the constructor, both times from AppController's shared
	 * ImageLoader, which NetworkImageView uses to fetch image URLs.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	private List<Movie> movieItems;

	public UploadedOffersListAdapter(Context context, List<Movie> movieItems) {
		inflater = LayoutInflater.from(context);
		this.movieItems = movieItems;
		imageLoader = AppController.getInstance().getImageLoader();
	}

	public void updateOffersList(List<Movie> uploadedOffers) {
		this.movieItems = uploadedOffers;
		notifyDataSetChanged();
	}

	/**
	 * This changes only the held list and does not call notifyDataSetChanged, so the ListView
	 * shows the removal after a later refresh such as updateOffersList. An index outside the list
	 * throws from List.remove.
	 */
	public void removeItem(int position) {
		this.movieItems.remove(position);
	}

	@Override
	public int getCount() {
		return movieItems.size();
	}

	@Override
	public Object getItem(int location) {
		return movieItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id shifts after any removal before it.
		return position;
	}

	private View getConvertView() {
		View newView = inflater.inflate(R.layout.upload_list_row, null);
		ViewHolder holder = new  ViewHolder();
		holder.releasedOn = (TextView) newView.findViewById(R.id.releaseYear);
		holder.titleTxt  = (TextView) newView.findViewById(R.id.title);
		holder.thumbnail= (NetworkImageView) newView.findViewById(R.id.thumbnail);
		newView.setTag(holder);
		return newView;
	}

	private void updateView(int position, ViewHolder holder) {

		Movie m = movieItems.get(position);

		// thumbnail image
		 if(!"".equals(m.getThumbnailUrl())){
				holder.thumbnail.setVisibility(View.VISIBLE);
				holder.thumbnail.setImageUrl(m.getThumbnailUrl(), imageLoader);
			}else{
				holder.thumbnail.setVisibility(View.GONE);
			}
		// title
		holder.titleTxt.setText(m.getTitle());

		holder.releasedOn.setText(String.valueOf(m.getYear()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
   {
        convertView = getConvertView();
   }
  
  ViewHolder holder = (ViewHolder) convertView.getTag();
  updateView(position, holder);

  return convertView;
	}

	 private class ViewHolder{
	        TextView titleTxt,releasedOn;
	        NetworkImageView   thumbnail;
	        }
}
