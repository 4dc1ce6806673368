/*
 * Shows the recently visited places kept in the local store reached through the inherited
 * dbClient. The list is rebuilt from dbClient on every resume, on pull-to-refresh and after "clear
 * all", always through buildRecentItemList, which also stores the adapter in a field. Swiping a
 * row away deletes that place from the store and from that stored adapter. Tapping a row opens the
 * place's details with its id, name and vicinity.
 */
package com.dalteza.localbond.categories;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteza.localbond.BaseFragment;
import com.dalteza.localbond.DetailsPlaceActivity;
import com.dalteza.localbond.R;
import com.dalteza.localbond.adapters.PlacesAdapter;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.view.SwipeDismissListViewTouchListener;

import java.util.List;

public class RecentFragment extends BaseFragment {

	private ListView mListView;
	/**
	 * Set in buildRecentItemList; the swipe callbacks rely on it, so a list must have been built
	 * before any swipe.
	 */
	private PlacesAdapter adapter;
	private TextView noItemsFound;
	private LinearLayout mainLayout;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recent, container, false);
		noItemsFound = (TextView) view.findViewById(R.id.noItemsFound);
		mainLayout = (LinearLayout) view.findViewById(R.id.recentItems);
		mListView = (ListView) view.findViewById(R.id.listView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
		
		// The same colour is passed four times, so the refresh spinner stays one colour.
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_orange_light, 
	            android.R.color.holo_orange_light, 
	            android.R.color.holo_orange_light, 
	            android.R.color.holo_orange_light);
		
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mSwipeRefreshLayout.setRefreshing(true);
				Log.d("Swipe", "Refreshing Number");
				(new Handler()).post(new Runnable() {
					@Override
					public void run() {
						buildRecentItemList(getRecentItems());
						mSwipeRefreshLayout.setRefreshing(false);
					}
				});
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				PlaceDetails placeDtls = (PlaceDetails) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), DetailsPlaceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("placeid", placeDtls.getPlaceId());
				intent.putExtra("title", placeDtls.getName());
				intent.putExtra("address", placeDtls.getVicinity());
				getActivity().startActivity(intent);
			}
		});
		
		view.findViewById(R.id.clearAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				   builder.setTitle("Confirm");
				   builder.setMessage(getString(R.string.alert_clear_recent_items));
				   // The "NO" choice sits on the positive button and only closes the dialog.
				   builder.setPositiveButton("NO", new DialogInterface.OnClickListener(){
				      public void onClick(DialogInterface dialog, int which) {
				          dialog.dismiss();
				      }
				    });
				   // The "YES" choice sits on the negative button; it clears the store and
				   // rebuilds, and the empty result shows the no-items message.
				   builder.setNegativeButton("YES", new DialogInterface.OnClickListener(){
				      public void onClick(DialogInterface dialog, int which) {
				    	  dbClient.clearRecentPlaces();
				    	  dialog.dismiss();
				    	  buildRecentItemList(getRecentItems());
				      }
				    });
				   AlertDialog alert = builder.create();
				   alert.show();
			}
		});
		
		enableSwipeToDismiss();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		buildRecentItemList(getRecentItems());
	}

	private void buildRecentItemList(List<PlaceDetails> recentItems) {
		adapter = (PlacesAdapter) mListView.getAdapter();
		// Reset to the visible state first, so only the empty branch has to switch back.
		noItemsFound.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
		// An existing adapter only gets the new list; when the result is empty the adapter stays
		// set but the whole layout is hidden.
		if (adapter != null && recentItems.size() > 0) {
			adapter.updatePlaceList(recentItems);
		} else if (recentItems.size() > 0) {
			adapter = new PlacesAdapter(getActivity(), recentItems, null);
			mListView.setAdapter(adapter);
			// The selector is set once, when the adapter is first created.
			mListView.setSelector(R.drawable.yellow);
		} else {
			noItemsFound.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		}
	}

	private List<PlaceDetails> getRecentItems() {
		return dbClient.getRecentPlaces();
	}
	
	/**
	 * Swipe to dismiss support
	 */
	private void enableSwipeToDismiss() {
		SwipeDismissListViewTouchListener touchlistener = new SwipeDismissListViewTouchListener(
				mListView,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {
					// Every row may be swiped away.
					public boolean canDismiss(int position) {
						return true;
					}

					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						// Positions come highest first, so removing index 5 before index 2 keeps
						// index 2 on the same row.
						for (int position : reverseSortedPositions) {
							Log.e("", "position-----" + position);
							// The place id is read before the row is removed, because after
							// removal that position holds another row.
							String placeId = ((PlaceDetails) adapter
									.getItem(position)).getPlaceId();
							dbClient.removeRecentPlace(placeId);
							adapter.remove(position);
						}
						// One notification after all removals redraws the list once.
						adapter.notifyDataSetChanged();
					}
				});
		mListView.setOnTouchListener(touchlistener);
		// Scroll events reach the swipe helper through the scroll listener it supplies.
		mListView.setOnScrollListener(touchlistener.makeScrollListener());
	}
}
