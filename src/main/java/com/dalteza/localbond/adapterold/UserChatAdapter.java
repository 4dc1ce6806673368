/*
 * Renders a chat history of PlaceDetails entries as list rows, drawing each row from one of two
 * layouts according to the sender type. getView sends entries whose getutype is "b" through
 * getReceiveConvertView and updateReceiveView, and all others through getConvertView and
 * updateView. Inside each pair, getmytype chooses image, text or map content: it toggles which
 * views are visible and fills in dates, the message and a letter string read from
 * PreferenceManager in the constructor. Map rows get a click listener that opens a directions URL
 * in Google Maps through the adapter's context. updateHistory swaps the backing list and triggers
 * a redraw.
 */
package com.dalteza.localbond.adapterold;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalteza.localbond.R;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.util.PreferenceManager;

import java.util.List;

public class UserChatAdapter extends BaseAdapter {

	/**
	 * Assigned at declaration and again in the constructor, both from AppController's shared
	 * ImageLoader, which NetworkImageView uses for its asynchronous loads.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	private List<PlaceDetails> chatHistory;
	private Context context;
	/**
	 * These fields are replaced with a new holder each time a row of the matching layout is
	 * inflated. updateView and updateReceiveView take a parameter of the same name, so the binding
	 * code reads the parameter, not these fields.
	 */
	ViewHolder sendHolder;
	ViewHolder receiveHolder;
	String userletter,businessletter;
	/**
	 * Each pair holds the latitude and longitude of the most recently bound map row on its side.
	 * Only the last bound sent and received map rows' values remain here once all rows are bound.
	 */
	String slat,slong,rlat,rlong;


	public UserChatAdapter(Context context, List<PlaceDetails> chatHistory) {
		this.context = context;
		this.chatHistory = chatHistory;
		imageLoader = AppController.getInstance().getImageLoader();
		
		PreferenceManager.getInstance();
		// Both letters are read once, with "" as the default, so a preference change appears only
		// in adapters created afterwards. Every sent row shows userletter and every business row
		// shows businessletter.
		businessletter=PreferenceManager.getInstance().getString("businessletter", "").toString();
		userletter=PreferenceManager.getInstance().getString("userrletter", "").toString();
		Log.e("", "userletter  is---------"+userletter);
		Log.e("", "businessletter  is---------"+businessletter);

	}

	public void updateHistory(List<PlaceDetails> history) {
		 this.chatHistory = history;
		 // The new list replaces the old reference, and notifyDataSetChanged makes the ListView
		 // call getCount and getView again against it.
		 this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chatHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return chatHistory.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates sendchat and sets only the send-side fields of the holder, leaving its receive-side
	 * fields null. A view made here must therefore be bound with updateView only. The holder is
	 * kept in the view's tag for getView to read back.
	 */
	private View getConvertView() {
		LayoutInflater vi;
		vi = LayoutInflater.from(context);
		View newView = vi.inflate(R.layout.sendchat, null);
		sendHolder = new ViewHolder();
		sendHolder.sendmsg = (EditText) newView.findViewById(R.id.texttwo);
		sendHolder.senddate = (TextView) newView.findViewById(R.id.txttwo);
		sendHolder.sendimg = (NetworkImageView) newView.findViewById(R.id.imagetwo);
		sendHolder.imgsenddate = (TextView) newView.findViewById(R.id.imgtxttwo);
		sendHolder.sendprog = (ProgressBar) newView.findViewById(R.id.sendprogressbar);
		sendHolder.sendletter = (TextView) newView.findViewById(R.id.imgtwo);
		sendHolder.sendmap = (ImageView) newView.findViewById(R.id.sendimagemap);
		sendHolder.sendmapdate = (TextView) newView.findViewById(R.id.sendmaptxt);
		
		newView.setTag(sendHolder);
		return newView;
	}
	/**
	 * Mirror of getConvertView for the receivechat layout. It sets only the receive-side fields,
	 * which updateReceiveView expects.
	 */
	private View getReceiveConvertView() {
		LayoutInflater vi;
		vi = LayoutInflater.from(context);
		View newView = vi.inflate(R.layout.receivechat, null);
		receiveHolder = new ViewHolder();
		receiveHolder.receivemsg = (EditText) newView.findViewById(R.id.textone);
		receiveHolder.receivedate = (TextView) newView.findViewById(R.id.txtone);
		receiveHolder.receiveimg  = (NetworkImageView) newView.findViewById(R.id.imageone);
		receiveHolder.imgreceivedate = (TextView) newView.findViewById(R.id.imgtxtone);
		receiveHolder.receiveprog = (ProgressBar) newView.findViewById(R.id.receiveprogressbar);
		receiveHolder.receiveletter = (TextView) newView.findViewById(R.id.imgone);
		receiveHolder.receivemap = (ImageView) newView.findViewById(R.id.receiveimagemap);
		receiveHolder.receivemapdate = (TextView) newView.findViewById(R.id.receivemaptxt);
		
		newView.setTag(receiveHolder);
		return newView;
	}

	/**
	 * Chooses a branch by getmytype. "img" shows the image with its date, "text" shows the
	 * message, and "map" shows the map icon and its date and wires a click handler. A type
	 * matching none of these leaves the freshly inflated layout as defined in XML. Each branch
	 * hides the views of the other kinds because all of them live in one layout. The progress bar
	 * is shown and then hidden within the same pass, so it always ends up hidden.
	 */
	private void updateView(int position,ViewHolder sendHolder) {

		if(chatHistory.get(position).getmytype().equals("img")){
			Log.e("", "image value----"+chatHistory.get(position).getimage());
			sendHolder.sendprog.setVisibility(View.VISIBLE);
			sendHolder.sendmsg.setVisibility(View.GONE);
			sendHolder.senddate.setVisibility(View.GONE);
			sendHolder.sendimg.setVisibility(View.VISIBLE);
			sendHolder.imgsenddate.setVisibility(View.VISIBLE);
			sendHolder.imgsenddate.setText(chatHistory.get(position).getcreate_date());
			// setImageUrl starts an asynchronous fetch through imageLoader, and the view fills in
			// once the image arrives.
			sendHolder.sendimg.setImageUrl(chatHistory.get(position).getimage(), imageLoader);
			sendHolder.sendprog.setVisibility(View.GONE);
			sendHolder.sendmap.setVisibility(View.GONE);
			sendHolder.sendmapdate.setVisibility(View.GONE);
			sendHolder.sendletter.setText(userletter);
		}else if(chatHistory.get(position).getmytype().equals("text")){
			Log.e("", "text value----");
			sendHolder.sendimg.setVisibility(View.GONE);
			sendHolder.sendmsg.setVisibility(View.VISIBLE);
			sendHolder.imgsenddate.setVisibility(View.GONE);
			sendHolder.sendprog.setVisibility(View.GONE);
			sendHolder.senddate.setText(chatHistory.get(position).getcreate_date());
			sendHolder.sendmsg.setText(chatHistory.get(position).getumessage());
			sendHolder.sendletter.setText(userletter);
			sendHolder.sendmap.setVisibility(View.GONE);
			sendHolder.sendmapdate.setVisibility(View.GONE);
		}else if(chatHistory.get(position).getmytype().equals("map")){
			Log.e("", "image value----"+chatHistory.get(position).getimage());
			sendHolder.sendprog.setVisibility(View.VISIBLE);
			sendHolder.sendmsg.setVisibility(View.GONE);
			sendHolder.senddate.setVisibility(View.GONE);
			sendHolder.imgsenddate.setVisibility(View.GONE);
			sendHolder.sendimg.setVisibility(View.GONE);
			sendHolder.sendprog.setVisibility(View.GONE);
			sendHolder.sendletter.setText(userletter);
			sendHolder.sendmap.setVisibility(View.VISIBLE);
			sendHolder.sendmapdate.setVisibility(View.VISIBLE);
		    sendHolder.sendmapdate.setText(chatHistory.get(position).getcreate_date());
		    slat=chatHistory.get(position).getlatitude();
			slong=chatHistory.get(position).getlongitude();
			Log.e("", "lat value of map---"+chatHistory.get(position).getlatitude());
			Log.e("", "long value of map---"+chatHistory.get(position).getlongitude());
			// Capture this row's location so each map opens its own destination
			final String destination = slat +","+slong;
			sendHolder.sendmap.setOnClickListener(new View.OnClickListener() { 
	            @Override
	            public void onClick(View v) {
	            	Log.e("", "on click calledd----------");
	            	  Log.e("", "destination is--------"+destination);
	            	    // ACTION_VIEW on the maps URL is pinned by setComponent to the Google Maps
	            	    // package and activity, so no app chooser appears. startActivity throws
	            	    // ActivityNotFoundException when that component is not installed.
	            	    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
	            	            Uri.parse("http://maps.google.com/maps?f=d&daddr=" + destination));
	            	    intent.setComponent(new ComponentName("com.google.android.apps.maps", 
	            	                "com.google.android.maps.MapsActivity"));
	            	    context.startActivity(intent);
	            }
	        });
		}
	}
	
	/**
	 * Same scheme as updateView, but for business rows: it uses the receive-side views and
	 * businessletter. Its "img" branch also logs the entry's coordinates.
	 */
	private void updateReceiveView(int position,ViewHolder receiveHolder) {

		if(chatHistory.get(position).getmytype().equals("img")){
			Log.e("", "image value----"+chatHistory.get(position).getimage());
			receiveHolder.receiveprog.setVisibility(View.VISIBLE);
			receiveHolder.receivemsg.setVisibility(View.GONE);
			receiveHolder.receivedate.setVisibility(View.GONE);
			receiveHolder.receiveimg.setVisibility(View.VISIBLE);
			receiveHolder.imgreceivedate.setVisibility(View.VISIBLE);
			receiveHolder.imgreceivedate.setText(chatHistory.get(position).getcreate_date());
			receiveHolder.receiveimg.setImageUrl(chatHistory.get(position).getimage(), imageLoader);
			receiveHolder.receiveprog.setVisibility(View.GONE);
			receiveHolder.receiveletter.setText(businessletter);
			receiveHolder.receivemapdate.setVisibility(View.GONE);
			receiveHolder.receivemap.setVisibility(View.GONE);
			Log.e("", "lat value of map---"+chatHistory.get(position).getlatitude());
			Log.e("", "long value of map---"+chatHistory.get(position).getlongitude());
		}else if(chatHistory.get(position).getmytype().equals("text")){
			Log.e("", "text value----");
			receiveHolder.receiveimg.setVisibility(View.GONE);
			receiveHolder.receivemsg.setVisibility(View.VISIBLE);
			receiveHolder.imgreceivedate.setVisibility(View.GONE);
			receiveHolder.receiveprog.setVisibility(View.GONE);
			receiveHolder.receivedate.setText(chatHistory.get(position).getcreate_date());
			receiveHolder.receivemsg.setText(chatHistory.get(position).getumessage());
			receiveHolder.receiveletter.setText(businessletter);
			receiveHolder.receivemapdate.setVisibility(View.GONE);
			receiveHolder.receivemap.setVisibility(View.GONE);
		}else if(chatHistory.get(position).getmytype().equals("map")){
			receiveHolder.receiveprog.setVisibility(View.VISIBLE);
			receiveHolder.receivemsg.setVisibility(View.GONE);
			receiveHolder.receivedate.setVisibility(View.GONE);
			receiveHolder.receiveimg.setVisibility(View.GONE);
			receiveHolder.imgreceivedate.setVisibility(View.GONE);
			receiveHolder.receivemapdate.setVisibility(View.VISIBLE);
			receiveHolder.receivemapdate.setText(chatHistory.get(position).getcreate_date());
			receiveHolder.receivemap.setVisibility(View.VISIBLE);
			receiveHolder.receiveprog.setVisibility(View.GONE);
			receiveHolder.receiveletter.setText(businessletter);
			rlat=chatHistory.get(position).getlatitude();
			rlong=chatHistory.get(position).getlongitude();
			Log.e("", "lat value of map---"+chatHistory.get(position).getlatitude());
			Log.e("", "long value of map---"+chatHistory.get(position).getlongitude());
			// Capture this row's location so each map opens its own destination
			final String destination = rlat +","+rlong;
			receiveHolder.receivemap.setOnClickListener(new View.OnClickListener() { 
	            @Override
	            public void onClick(View v) {
	            	Log.e("", "on click calledd----------");
	            	  Log.e("", "destination is--------"+destination);
	            	    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
	            	            Uri.parse("http://maps.google.com/maps?f=d&daddr=" + destination));
	            	    intent.setComponent(new ComponentName("com.google.android.apps.maps", 
	            	                "com.google.android.maps.MapsActivity"));
	            	    context.startActivity(intent);
	            }
	        });
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Business messages use the receive layout; rows are always inflated fresh
		if(chatHistory.get(position).getutype().equals("b")){
			convertView = getReceiveConvertView();
			ViewHolder receiveHolder = (ViewHolder) convertView.getTag();
			updateReceiveView(position, receiveHolder);
		}
		else{
			convertView = getConvertView();
			ViewHolder sendHolder = (ViewHolder) convertView.getTag();
			updateView(position, sendHolder);
		}
		return convertView;
	}

	/**
	 * One holder class serves both layouts; each instance has only its own side's fields set.
	 */
	private class ViewHolder {
		EditText receivemsg,sendmsg;
		ImageView receivemap,sendmap;
		TextView imgsenddate,imgreceivedate,receivedate,senddate,sendletter,receiveletter,receivemapdate,sendmapdate;
		NetworkImageView sendimg,receiveimg;
		ProgressBar sendprog,receiveprog;
	}
}
