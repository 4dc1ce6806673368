/*
 * Feeds a chat list with one row per PlaceDetails message, and picks a send or a receive layout
 * for each row. getView checks the message's utype. Rows of type "u" are inflated by
 * getConvertView and filled by updateView; every other row uses getReceiveConvertView and
 * updateReceiveView. Both fill paths switch on getmytype among "img", "text" and "map", show that
 * kind's widgets and hide the others, and set the sender's initial: the user's initial on send
 * rows and the stored business letter on receive rows. Map rows get a click listener that opens
 * directions to the message's coordinates.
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

public class BusinessChatAdapter extends BaseAdapter {

    private Context context;
    private List<PlaceDetails> chatHistory;
    /**
     * Set to the holder built by the last getConvertView call and overwritten on each send-row
     * inflation; getView works through its own local of the same name.
     */
    ViewHolder holder;
    /**
     * Set to the holder built by the last getReceiveConvertView call and overwritten on each
     * receive-row inflation.
     */
    ViewHolder receiveHolder;

    /**
     * The two initials are read once in the constructor. The coordinate fields hold the last map
     * row seen on each side, and each later map row overwrites them, which is why the listeners
     * copy them into finals.
     */
    String userletter,businessletter,slat,slong,rlat,rlong;



    /**
     * The shared image loader from AppController, handed to NetworkImageView.setImageUrl for image
     * rows.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();



    /**
     * The initials are read here only, so a later change to the preferences does not reach the
     * rows until a new adapter is built.
     */
    public BusinessChatAdapter(Context context, List<PlaceDetails> chatHistory) {
        this.context = context;
        this.chatHistory = chatHistory;
        imageLoader = AppController.getInstance().getImageLoader();
        PreferenceManager preferenceManager = PreferenceManager.getInstance();

        businessletter =   preferenceManager.getInstance().getString("businessletter", "").toString();
        // Takes the first character of the stored name, upper-cased, so "shop" gives "S". A stored
        // name must exist and be non-empty before this adapter is built, since substring(0, 1)
        // throws on an empty string.
        userletter = preferenceManager.getInstance().getString("name", "").toString().substring(0, 1).toUpperCase();;

        Log.e("", "userletter  is---------"+userletter);
        Log.e("", "businessletter  is---------"+businessletter);
    }

    /**
     * Replaces the list reference rather than copying its contents, and notifyDataSetChanged makes
     * the list redraw from the new list.
     */
    public void updateHistory(List<PlaceDetails> chatlist) {
        this.chatHistory = chatlist;
        notifyDataSetChanged();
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
        // The row id is simply the position.
        return position;
    }


    /**
     * Inflates the send layout, records its send widgets in a new ViewHolder and sets that holder
     * as the view's tag. The receive fields stay null, so this holder must only go to updateView.
     */
    private View getConvertView() {

        View v = LayoutInflater.from(context).inflate(R.layout.sendchat, null);

        holder = new ViewHolder();
        holder.sendmsg = (EditText) v.findViewById(R.id.texttwo);
        holder.senddate = (TextView) v.findViewById(R.id.txttwo);

        holder.sendimg = (NetworkImageView) v.findViewById(R.id.imagetwo);
        holder.imgsenddate = (TextView) v.findViewById(R.id.imgtxttwo);
        holder.sendprog = (ProgressBar)v.findViewById(R.id.sendprogressbar);
        holder.sendletter = (TextView)v.findViewById(R.id.imgtwo);

        holder.sendmap  = (ImageView)v.findViewById(R.id.sendimagemap);
        holder.sendmapdate = (TextView)v.findViewById(R.id.sendmaptxt);

        v.setTag(holder);

        return v;

    }



    /**
     * Receive-side twin of getConvertView. Only the receive fields are set, so this holder must
     * only go to updateReceiveView.
     */
    private View getReceiveConvertView() {

        View v = LayoutInflater.from(context).inflate(R.layout.receivechat, null);

        receiveHolder = new ViewHolder();
        receiveHolder.receivemsg = (EditText) v.findViewById(R.id.textone);
        receiveHolder.receivedate = (TextView) v.findViewById(R.id.txtone);
        receiveHolder.receiveimg = (NetworkImageView) v.findViewById(R.id.imageone);
        receiveHolder.imgreceivedate = (TextView) v.findViewById(R.id.imgtxtone);
        receiveHolder.receiveprog = (ProgressBar)v.findViewById(R.id.receiveprogressbar);
        receiveHolder.receiveletter = (TextView)v.findViewById(R.id.imgone);

        receiveHolder.receivemap  = (ImageView)v.findViewById(R.id.receiveimagemap);
        receiveHolder.receivemapdate = (TextView)v.findViewById(R.id.receivemaptxt);

        v.setTag(receiveHolder);

        return v;

    }



    /**
     * Fills a send row for the message at index by showing the widgets for its type and hiding the
     * rest. A type other than "img", "text" or "map" matches no branch, so the row stays as
     * inflated.
     */
    private void updateView(int index, ViewHolder holder) {


         if (chatHistory.get(index).getmytype().equals("img")){
            Log.e("", "image value----"+chatHistory.get(index).getimage());

            // The progress bar is shown here and hidden again before the method returns, so it
            // ends hidden; the picture itself is fetched through the NetworkImageView.
            holder.sendprog.setVisibility(View.VISIBLE);
            holder.sendmsg.setVisibility(View.GONE);
            holder.senddate.setVisibility(View.GONE);

            holder.sendimg.setVisibility(View.VISIBLE);

                holder.imgsenddate.setVisibility(View.VISIBLE);
                // Image rows put the date in the view beside the image rather than in senddate,
                // which is hidden above.
                holder.imgsenddate.setText(chatHistory.get(index).getcreate_date());
                holder.sendimg.setImageUrl(chatHistory.get(index).getimage(), imageLoader);

            holder.sendprog.setVisibility(View.GONE);
           holder.sendletter.setText(userletter);

            holder.sendmap.setVisibility(View.GONE);
            holder.sendmapdate.setVisibility(View.GONE);


        }else if (chatHistory.get(index).getmytype().equals("text")){
                Log.e("", "text value----");

                holder.sendimg.setVisibility(View.GONE);
                holder.sendmsg.setVisibility(View.VISIBLE);
                holder.imgsenddate.setVisibility(View.GONE);

                holder.sendprog.setVisibility(View.GONE);


                // Text rows fill senddate and the message field. senddate's visibility is not set
                // in this branch, so it keeps its inflated state.
                holder.senddate.setText(chatHistory.get(index).getcreate_date());
                holder.sendmsg.setText(chatHistory.get(index).getumessage());
                holder.sendletter.setText(userletter);

                holder.sendmap.setVisibility(View.GONE);
                holder.sendmapdate.setVisibility(View.GONE);
            }

        else if (chatHistory.get(index).getmytype().equals("map")){

            Log.e("", "image value----"+chatHistory.get(index).getimage());

            holder.sendprog.setVisibility(View.VISIBLE);
            holder.sendmsg.setVisibility(View.GONE);
            holder.senddate.setVisibility(View.GONE);

            holder.sendimg.setVisibility(View.GONE);

            holder.imgsenddate.setVisibility(View.GONE);
            holder.sendprog.setVisibility(View.GONE);
            holder.sendletter.setText(userletter);

            holder.sendmap.setVisibility(View.VISIBLE);

            holder.sendmapdate.setVisibility(View.VISIBLE);
            holder.sendmapdate.setText(chatHistory.get(index).getcreate_date());

            // The coordinates are stored in the fields and then copied into finals. The listener
            // therefore keeps this row's coordinates even after a later map row overwrites slat
            // and slong.
            slat = chatHistory.get(index).getlatitude();
            slong = chatHistory.get(index).getlongitude();
            final String mapLat = slat;
            final String mapLong = slong;


            Log.e("","lat value of map---"+chatHistory.get(index).getlatitude());
            Log.e("", "long value of map---" + chatHistory.get(index).getlongitude());


            holder.sendmap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("", "on click calledd----------");
                    // The destination has the form "lat,long"; for example 12.97 and 77.59 give
                    // daddr=12.97,77.59 in the directions URL.
                    String destination = mapLat + "," + mapLong;
                    Log.e("", "destination is--------" + destination);

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?f=d&daddr=" + destination));
                    // Naming the component sends the intent only to that maps activity. If that
                    // activity is not installed, startActivity throws ActivityNotFoundException.
                    intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * The receive-side mirror of updateView: it handles the same three types, but uses the receive
     * widgets and sets the business letter as the initial.
     */
    private void updateReceiveView(int index, ViewHolder receiveHolder) {

        if (chatHistory.get(index).getmytype().equals("img")){
            Log.e("", "image value----"+chatHistory.get(index).getimage());

            // As on the send side, the progress bar is hidden again before returning, and image
            // rows show their date beside the image.
            receiveHolder.receiveprog.setVisibility(View.VISIBLE);
            receiveHolder.receivemsg.setVisibility(View.GONE);
            receiveHolder.receivedate.setVisibility(View.GONE);
            receiveHolder.receiveimg.setVisibility(View.VISIBLE);

            receiveHolder.imgreceivedate.setVisibility(View.VISIBLE);
            receiveHolder.imgreceivedate.setText(chatHistory.get(index).getcreate_date());
            receiveHolder.receiveimg.setImageUrl(chatHistory.get(index).getimage(), imageLoader);

            receiveHolder.receiveprog.setVisibility(View.GONE);
            receiveHolder.receiveletter.setText(businessletter);

            receiveHolder.receivemapdate.setVisibility(View.GONE);
            receiveHolder.receivemap.setVisibility(View.GONE);

        }else if (chatHistory.get(index).getmytype().equals("text")){
            Log.e("", "text value----");

            receiveHolder.receiveimg.setVisibility(View.GONE);
            receiveHolder.receivemsg.setVisibility(View.VISIBLE);
            receiveHolder.imgreceivedate.setVisibility(View.GONE);
            receiveHolder.receiveprog.setVisibility(View.GONE);

            receiveHolder.receivedate.setText(chatHistory.get(index).getcreate_date());
            receiveHolder.receivemsg.setText(chatHistory.get(index).getumessage());
            receiveHolder.receiveletter.setText(businessletter);

            receiveHolder.receivemapdate.setVisibility(View.GONE);
            receiveHolder.receivemap.setVisibility(View.GONE);
        }


        else if (chatHistory.get(index).getmytype().equals("map")){
            Log.e("", "image value----"+chatHistory.get(index).getimage());

            receiveHolder.receiveprog.setVisibility(View.VISIBLE);
            receiveHolder.receivemsg.setVisibility(View.GONE);
            receiveHolder.receivedate.setVisibility(View.GONE);
            receiveHolder.receiveimg.setVisibility(View.GONE);

            receiveHolder.imgreceivedate.setVisibility(View.GONE);

            receiveHolder.receivemapdate.setVisibility(View.VISIBLE);
            receiveHolder.receivemapdate.setText(chatHistory.get(index).getcreate_date());
            receiveHolder.receivemap.setVisibility(View.VISIBLE);

            receiveHolder.receiveprog.setVisibility(View.GONE);
            receiveHolder.receiveletter.setText(businessletter);



                // Copied into finals so that this row's listener is not affected when a later
                // receive map row overwrites rlat and rlong.
                rlat = chatHistory.get(index).getlatitude();
                rlong = chatHistory.get(index).getlongitude();
                final String mapLat = rlat;
                final String mapLong = rlong;


            Log.e("","lat value of map---"+chatHistory.get(index).getlatitude());
            Log.e("", "long value of map---" + chatHistory.get(index).getlongitude());

            receiveHolder.receivemap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("", "on click calledd----------");
                    String destination = mapLat + "," + mapLong;
                    Log.e("", "destination is--------" + destination);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + destination));
                    intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                    context.startActivity(intent);
                }
            });
        }
    }
    /**
     * Inflates a fresh row on every call rather than reusing view. A row's layout therefore always
     * matches its side, even when send and receive rows alternate; the view's tag then supplies
     * the holder for the fill step.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v1 = view;
        ViewHolder holder;
        ViewHolder receiveHolder;

        // messages of user type "u" use the send layout, all others the receive layout
        if (chatHistory.get(i).getutype().equals("u")) {

            v1 = getConvertView();

                holder = (ViewHolder) v1.getTag();
                updateView(i, holder);

        } else {

            v1 = getReceiveConvertView();

                receiveHolder = (ViewHolder) v1.getTag();
                updateReceiveView(i, receiveHolder);

        }
        return v1;
    }

    /**
     * One holder type serves both layouts. A send view fills only the send fields and a receive
     * view only the receive fields, so the other side's fields stay null.
     */
    private class ViewHolder {

        TextView sendletter;
        TextView senddate;
        TextView imgsenddate;
        TextView sendmapdate;
        TextView receivemapdate;
        ProgressBar sendprog;
        EditText sendmsg;
        NetworkImageView sendimg;
        ImageView sendmap;

        TextView receiveletter;
        TextView receivedate;
        TextView imgreceivedate;
        EditText receivemsg;
        ProgressBar receiveprog;
        NetworkImageView receiveimg;
        ImageView receivemap;

    }


}
