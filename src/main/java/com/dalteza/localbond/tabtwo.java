/*
 * Shows events for a city picked from a spinner, downloading the search result on a background
 * thread and listing it five events at a time. Picking a city sets city and resets cnt to 5;
 * loadCityEvents then builds URL_FEED and starts LongOperation2, whose background step stores the
 * raw JSON in result. Its progress step fills four parallel lists with the first cnt events, and
 * its post step binds a new CategoriesListAdapterChat over those lists. Each load-more request
 * appends the next five events from the same stored result into the same lists and refreshes the
 * adapter, with no new download. A Volley path (init3, getresponse, parseJsonFeed) and a
 * token-paged search path (ListScrollListener, fetchSearchResponse, buildPlaceList) work on the
 * same list view through other request and adapter types.
 */
package com.dalteza.localbond;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.costum.android.widget.LoadMoreListView;
import com.dalteza.localbond.adapterold.ClaimAdapter;
import com.dalteza.localbond.adapters.PlacesAdapter2;
import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;
import com.dalteza.localbond.map.Place2;
import com.dalteza.localbond.map.PlaceJSONParser2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class tabtwo extends BaseFragment
{

    View rootView;
    LoadMoreListView listview;

    /**
     * Query URL for the selected city; loadCityEvents writes it before starting the task, and
     * doInBackground reads it on the background thread.
     */
    private String URL_FEED;
    private List<FeedItem> feedItems;

    private static final String TAG = "Name";

    /**
     * Static and replaced by every loader that shows a dialog, so each dismiss acts on whichever
     * dialog was shown last.
     */
    public static ProgressDialog progressDialog;

    /**
     * Parallel lists: entry i of titles, images, urls and dates all describe the same event. Every
     * parser adds exactly one entry to each list per event, and getView reads all four at the same
     * position while getCount uses titles, so the lists must stay the same length.
     */
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> images = new ArrayList<String>();
    ArrayList<String> urls = new ArrayList<String>();
    ArrayList<String> dates = new ArrayList<String>();

    /**
     * Response stream opened in the first try block of doInBackground and read in the second.
     */
    private InputStream is;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    ImageView lctnimg;
    String city;

    /**
     * Exclusive end index of the events taken from result: 5 after a city is picked, plus 5 for
     * each load-more request.
     */
    int cnt = 0;

    private HttpGet httppost;
    private ArrayList<NameValuePair> nameValuePairs = null;
    /**
     * Raw body of the last download. parseFirstEvents and parseMoreEvents both read this field, so
     * later pages of a city come from the JSON already held here.
     */
    private String result;

    /**
     * Spinner entries, filled by init only when the device is online.
     */
    private ArrayList<Category> categoriesList;


    private Spinner spinner2;



    private ClaimAdapter bazarlistviewdata;

    private CategoriesListAdapterChat listAdapterchat;




    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.tabtwolayout, container, false);

        // Created before init because init fills this list and hands it to the spinner adapter.
        categoriesList = new ArrayList<Category>();
        init();

        return rootView;
    }


    private void init()
    {
        spinner2 = (Spinner)rootView.findViewById(R.id.spinner2);
        listview = (LoadMoreListView)rootView.findViewById(R.id.listview);

        listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
        {

            public void onLoadMore()
            {
                // Each request moves the window five events on. After a city load cnt is 5, so the
                // first request makes it 10 and reads indexes 5 to 9; the last parse happens at
                // cnt 50 (indexes 45 to 49), so at most 50 events are listed.
                cnt = cnt + 5;
                // From 55 on, every further request only closes the footer.
                if (cnt >= 55)
                {
                    listview.onLoadMoreComplete();
                }
                else
                {
                    parseMoreEvents("test");
                }

            }
        });


        // When offline no entries are added, so the spinner gets an empty list, nothing is
        // selected and no load starts; only the toast appears.
        if (isDeviceConnected())
        {

            categoriesList.add(new Category("0", "Hyderabad", ""));

            categoriesList.add(new Category("1", "Bengaluru", ""));

            categoriesList.add(new Category("2", "Chennai", ""));

            categoriesList.add(new Category("3", "Delhi/NCR", ""));

            categoriesList.add(new Category("4", "Mumbai", ""));

            categoriesList.add(new Category("5", "Pune", ""));

            categoriesList.add(new Category("6", "Goa", ""));

            categoriesList.add(new Category("7", "Ahmedabad", ""));

            categoriesList.add(new Category("8", "Kolkata", ""));

            categoriesList.add(new Category("9", "Jaipur", ""));

        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
        }

        bazarlistviewdata = new ClaimAdapter(getActivity(), categoriesList);
        spinner2.setAdapter(bazarlistviewdata);
        // An Android Spinner also reports its initial selection once laid out, so the first city
        // loads without a tap.
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id)
            {


                // The branch is chosen by comparing the item's string form with "0" to "9"; any
                // other string leaves cnt and city unchanged and loads nothing.
                String selectedItem = parent.getItemAtPosition(
                        position).toString();


                Log.e("", "selectedItem--------------" + selectedItem);

                if (selectedItem.equals("0"))
                {
                    // Every branch resets cnt to 5 so a new city starts at its first five events,
                    // however far the previous city was paged. The city string becomes the q value
                    // in the URL, for example entry "3" queries "Delhi".
                    cnt = 5;
                    city = "hyderabad";
                    loadCityEvents();
                }
                else if(selectedItem.equals("1"))
                {
                    cnt = 5;
                    city = "Bengaluru";
                    loadCityEvents();
                }
                else if (selectedItem.equals("2"))
                {
                    cnt = 5;
                    city = "Chennai";
                    loadCityEvents();
                }
                else if (selectedItem.equals("3"))
                {
                    cnt = 5;
                    city = "Delhi";
                    loadCityEvents();
                }
                else if (selectedItem.equals("4"))
                {
                    cnt = 5;
                    city = "Mumbai";
                    loadCityEvents();
                }
                else if (selectedItem.equals("5"))
                {
                    cnt = 5;
                    city = "Pune";
                    loadCityEvents();
                }
                else if (selectedItem.equals("6"))
                {
                    cnt = 5;
                    city = "Goa";
                    loadCityEvents();
                }
                else if (selectedItem.equals("7"))
                {
                    cnt = 5;
                    city = "Ahmedabad";
                    loadCityEvents();
                }
                else if (selectedItem.equals("8"))
                {
                    cnt = 5;
                    city = "Kolkata";
                    loadCityEvents();
                }
                else if (selectedItem.equals("9"))
                {
                    cnt = 5;
                    city = "Jaipur";
                    loadCityEvents();
                }

            }

            public void onNothingSelected(AdapterView<?> parent)
            {



            }

        });










    }



    private void loadCityEvents()
    {

        // Only page 1 of the search is requested; paging within a city is done by parseMoreEvents
        // over the stored result.
        URL_FEED = "https://www.eventbriteapi.com/v3/events/search/?q=" + city + "&token=YOUR_EVENTBRITE_TOKEN&page=1";
        // Shown before the task starts; onPostExecute dismisses it whether or not the download
        // succeeded.
        progressDialog = ProgressDialog.show(getActivity(), "","Loading...");
        // A fresh task per selection, since an AsyncTask instance can run only once.
        new LongOperation2().execute();

    }



    private void init3()
    {
        // Builds the same city URL as loadCityEvents. On a non-null response the request's handler
        // dismisses the dialog and calls getresponse, which sends the same GET again.
        URL_FEED = "https://www.eventbriteapi.com/v3/events/search/?q=" + city + "&token=YOUR_EVENTBRITE_TOKEN&page=1";
        progressDialog = ProgressDialog.show(getActivity(), "","Loading...");
        String urlcat = URL_FEED;

        JsonObjectRequest movieReq = new JsonObjectRequest(Request.Method.GET, urlcat, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {

                if(response != null)
                {
                    progressDialog.dismiss();
                    getresponse();

                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

    }





    /**
     * Shows a dialog, sends a GET for URL_FEED through the app's Volley queue, and on success
     * either parses the events or resets the list depending on the response's "error" field.
     */
    private void getresponse()
    {

        progressDialog = ProgressDialog.show(getActivity(), "","Loading...");

        String url = URL_FEED;

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {
                progressDialog.dismiss();

                // Parsing runs only when "error" holds anything other than the string "true". If
                // the key is missing, getString throws, the catch logs it and responsemsg stays
                // false.
                boolean responsemsg=false;
                try
                {
                    if(!"true".equals(response.getString("error")))
                    {
                        responsemsg = true;
                    }
                    else
                    {
                        responsemsg = false;
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                VolleyLog.d(TAG, "Response: " + response.toString());

                if (responsemsg)
                {
                    parseJsonFeed(response); //       here json parsing
                }
                else
                {
                    if(feedItems.size() < 20)
                    {
                        feedItems = new ArrayList<FeedItem>();
                        listAdapterchat = new CategoriesListAdapterChat(getActivity(), titles,urls,dates,images);
                        listview.setAdapter(listAdapterchat);
                    }

                }

            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();

            }
        });

        // Volley delivers both callbacks on the main thread, so they may touch the dialog and the
        // list directly.
        AppController.getInstance().addToRequestQueue(jsonReq);


    }




    ///////////////////////////////////////////////////////////////////////////


    private void parseJsonFeed(JSONObject jsonObj)
    {
        // Rebuilds the four lists from every entry in "events". A missing "events" array or a
        // missing "name" object throws; the catch logs it, and the lists keep only the events read
        // before the failure.
        try
        {
            String title = null;
            String url = null;
            JSONArray userdata = jsonObj.getJSONArray("events");
            Log.e("", "length is------" + userdata.length());
            titles = new ArrayList<String>();
            urls = new ArrayList<String>();
            images = new ArrayList<String>();
            dates = new ArrayList<String>();


            // Per-event mapping: a null name text gives a null title; a null url, start.local or
            // logo.url gives the text "null value"; and a missing start or logo gives "", which
            // getView treats as no date or no image.
            for (int i = 0; i < userdata.length(); i++)
            {
                JSONObject c = userdata.getJSONObject(i);

                JSONObject name = c.getJSONObject("name");

                if (name.isNull("text"))
                {
                    title = null;
                }
                else
                {
                    title = name.getString("text");
                }
                titles.add(title);

                if (c.isNull("url"))
                {
                    url = "null value";
                }
                else
                {
                    url = c.getString("url");
                }
                urls.add(url);


                if (userdata.getJSONObject(i).isNull("start"))
                {
                    dates.add("");
                }
                else
                {
                    JSONObject start = c.getJSONObject("start");
                    String date;

                    if(start.isNull("local"))
                    {
                        date = "null value";
                    }
                    else
                    {
                        date = start.getString("local");
                    }
                    dates.add(date);
                }

                if (userdata.getJSONObject(i).isNull("logo"))
                {
                    images.add("");
                }
                else
                {
                    JSONObject logo = c.getJSONObject("logo");
                    String logoUrl;

                    if(logo.isNull("url"))
                    {
                        logoUrl = "null value";
                    }
                    else
                    {
                        logoUrl = logo.getString("url");
                    }
                    images.add(logoUrl);
                }

            }



        }
        catch (JSONException e)
        {
            Log.e("log_tag", "Error while json parsing data " + e.toString());

        }

    }


    ///////////////////////////////////////////////////////////////////////////


    // ----------------------------parsejson--------------------------

    private void parseFirstEvents(String stat)
    {

        // The stat argument is not read; the JSON comes from the result field. The lists are
        // replaced with new ones here, so the adapter built in onPostExecute gets fresh lists for
        // the new city.
        try
        {
            JSONObject jsonObj = new JSONObject(result);

            JSONArray userdata = jsonObj.getJSONArray("events");
            Log.e("", "length is------" + userdata.length());

            titles = new ArrayList<String>();
            urls = new ArrayList<String>();
            images = new ArrayList<String>();
            dates = new ArrayList<String>();
            String title = null;
            String url = null;
            Log.e("", "cnt value ist loop is---" + cnt);

            // Takes only the first cnt events, which is 5 after a selection. If the array holds
            // fewer, getJSONObject throws at the first missing index and the catch keeps what was
            // read: 3 events give 3 rows.
            for (int i = 0; i < cnt; i++)
            {
                Log.e("", "from--0" + "to--" + cnt);
                JSONObject c = userdata.getJSONObject(i);

                JSONObject name = c.getJSONObject("name");

                if (name.isNull("text"))
                {
                    title = null;
                }
                else
                {
                    title = name.getString("text");
                }
                titles.add(title);

                if (c.isNull("url"))
                {
                    url = "null value";
                }
                else
                {
                    url = c.getString("url");
                }
                urls.add(url);

                if (userdata.getJSONObject(i).isNull("start"))
                {
                    dates.add("");
                }
                else
                {
                    JSONObject start = c.getJSONObject("start");
                    String date;

                    if(start.isNull("local"))
                    {
                        date = "null value";
                    }
                    else
                    {
                        date = start.getString("local");
                    }
                    dates.add(date);
                }

                if (userdata.getJSONObject(i).isNull("logo"))
                {
                    images.add("");
                }
                else
                {
                    JSONObject logo = c.getJSONObject("logo");
                    String logoUrl;

                    if(logo.isNull("url"))
                    {
                        logoUrl = "null value";
                    }
                    else
                    {
                        logoUrl = logo.getString("url");
                    }
                    images.add(logoUrl);
                }

            }
        }
        catch (JSONException e)
        {
            Log.e("log_tag", "Error while json parsing data " + e.toString());

        }
    }


    // ---------------------------------end--------------------------



    // -----------------LoadMoreListView data parse-----------------


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void parseMoreEvents(String stat)
    {

        // Recorded before rows are appended so the scroll position can be restored afterwards.
        int currentPosition = listview.getFirstVisiblePosition();
        try
        {
            JSONObject jsonObj = new JSONObject(result);

            JSONArray userdata = jsonObj.getJSONArray("events");
            Log.e("", "length is------" + userdata.length());


            String title = null;
            String url = null;

            // Reads the five-event window ending at cnt, for example cnt 15 reads indexes 10 to
            // 14. Rows are appended to the existing lists rather than replacing them, because the
            // bound adapter holds these same list objects.
            for (int i = cnt - 5; i < cnt; i++)
            {
                Log.e("", "from--" + (cnt - 5) + "to--" +  cnt);
                // Reaching the array length marks the end of the data, so the load-more
                // footer is closed instead of reading past the last event.
                if(i < userdata.length())
                {
                    JSONObject c = userdata.getJSONObject(i);

                    JSONObject name = c.getJSONObject("name");

                    if (name.isNull("text"))
                    {
                        title = null;
                    }
                    else
                    {
                        title = name.getString("text");
                    }
                    titles.add(title);

                    if (c.isNull("url"))
                    {
                        url = "null value";
                    }
                    else
                    {
                        url = c.getString("url");
                    }
                    urls.add(url);

                    if (userdata.getJSONObject(i).isNull("start"))
                    {
                        dates.add("");
                    }
                    else
                    {
                        JSONObject start = c.getJSONObject("start");
                        String date;

                        if(start.isNull("local"))
                        {
                            date = "null value";
                        }
                        else
                        {
                            date = start.getString("local");
                        }
                        dates.add(date);
                    }

                    if (userdata.getJSONObject(i).isNull("logo"))
                    {
                        images.add("");
                    }
                    else
                    {
                        JSONObject logo = c.getJSONObject("logo");
                        String logoUrl;

                        if(logo.isNull("url"))
                        {
                            logoUrl = "null value";
                        }
                        else
                        {
                            logoUrl = logo.getString("url");
                        }
                        images.add(logoUrl);
                    }

                }
                else
                {
                    listview.onLoadMoreComplete();
                }
            }

            // The adapter shares the lists, so notifying it is enough to show the appended rows.
            listAdapterchat.notifyDataSetChanged();
            // Puts the row after the previously first visible one at the top, so the list stays
            // near where the user was reading.
            listview.setSelectionFromTop(currentPosition + 1, 0);
            // Closes the footer even when the whole window was read, so the next load-more can
            // fire.
            listview.onLoadMoreComplete();
        }
        catch (JSONException e)
        {
            Log.e("log_tag", "Error while json parsing data " + e.toString());

        }
    }

    // ---------------------------------end--------------------------





    private class LongOperation2 extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params)
        {
            // Runs on the background thread; the stream is kept in a field so the read step
            // below can use it. Shutting the client down releases its connection and the stream.
            HttpClient httpclient = new DefaultHttpClient();
            try
            {
                // Kept in a field; the GET is sent with DefaultHttpClient, not through the Volley
                // queue.
                httppost = new HttpGet(URL_FEED);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            }
            catch (Exception e)
            {
                Log.e("log_tag", "Error in http connection " + e.toString());
                httpclient.getConnectionManager().shutdown();
                return null;
            }
            try
            {
                // Decodes the body as ISO-8859-1 with an 8-character buffer. Each line gets "\n"
                // back, so result keeps the body's line structure.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();

                Log.e("", "Result:" + result);


                // publishProgress posts to onProgressUpdate on the UI thread, and that update is
                // handled before onPostExecute, so the lists are filled by the time the adapter is
                // built.
                publishProgress(result);
                return result;

            }
            catch (Exception e)
            {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
            finally
            {
                // Runs after both a successful and a failed read, releasing the client's
                // connection either way.
                httpclient.getConnectionManager().shutdown();
            }
            // Reached only when reading or decoding failed; onPostExecute then shows the
            // empty-list case.
            return null;
        }

        @Override
        public void onProgressUpdate(String... value)
        {

            // value[0] is the same string as the result field, which parseFirstEvents reads
            // directly.
            parseFirstEvents(value[0]);

        }

        @Override
        protected void onPostExecute(String result)
        {

            // Guarded because progressDialog is static and may not have been set.
            if(progressDialog != null)
            {
                progressDialog.dismiss();
            }

            if(result == null)
            {
                // The city could not be loaded: it is shown empty, not with the previous city's events.
                titles = new ArrayList<String>();
                urls = new ArrayList<String>();
                dates = new ArrayList<String>();
                images = new ArrayList<String>();
                Toast.makeText(getActivity(), getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
            }

            Log.e("", "length of titless---" + titles.size() + "\n values---" + titles);
            Log.e("", "length of urls---" + urls.size() + "\n values---" + urls);
            Log.e("", "length of dates---" + dates.size() + "\n values---" + dates);
            Log.e("", "length of images---" + images.size() + "\n values---" + images);

            // A new adapter per load, bound to the list objects current at this moment;
            // parseMoreEvents later appends to these same objects.
            listAdapterchat = new CategoriesListAdapterChat(getActivity(), titles,urls,dates,images);

            // Binds the Adapter to the ListView
            listview.setAdapter(listAdapterchat);
        }
    }


    /**
     * List adapter over the four parallel event lists, held by reference rather than copied.
     * getItem and getItemId both return the position itself.
     */
    class CategoriesListAdapterChat extends BaseAdapter
    {

        private Context mContext;
        ArrayList<String> titles,links,dates,images;



        public CategoriesListAdapterChat(Context context,ArrayList<String> titles,ArrayList<String> links,ArrayList<String> dates,ArrayList<String> images)
        {
            mContext = context;
            this.titles = titles;
            this.links = links;
            this.dates = dates;
            this.images = images;

        }

        public int getCount()
        {
            // The row count comes from titles alone, which relies on the four lists having equal
            // length.
            return titles.size();
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {

            // A new row is inflated on every call; the recycled view passed in is not reused.
            View view1 = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.eventlayout, null);

            NetworkImageView img = (NetworkImageView) view1.findViewById(R.id.photo);
            TextView ttle = (TextView) view1.findViewById(R.id.title);
            TextView dt = (TextView) view1.findViewById(R.id.date);

            // "" is what the parsers store when an event has no logo object, so the image is
            // hidden. A logo with a null url stores "null value", which still takes the image
            // branch and is passed to setImageUrl.
            if(images.get(position).equals(""))
            {
                img.setVisibility(View.GONE);
                ttle.setText(titles.get(position));
                // Keeps the first ten characters of the local start time, so "yyyy-MM-ddTHH:mm:ss"
                // shows as "yyyy-MM-dd"; an event with no start time shows no date.
                dt.setText(dates.get(position).substring(0,Math.min(10, dates.get(position).length())));
            }
            else
            {
                img.setVisibility(View.VISIBLE);
                ttle.setText(titles.get(position));
                img.setImageUrl(images.get(position), imageLoader);
                // The same ten-character date cut as the branch above.
                dt.setText(dates.get(position).substring(0,Math.min(10, dates.get(position).length())));
            }
            Log.e("", "url is---" + links.get(position));

            // Title, image and date each open CardData with this event's link under the "link"
            // extra; position is final so each listener keeps its own row.
            ttle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getActivity(), CardData.class);
                    i.putExtra("link", links.get(position));
                    startActivity(i);

                }
            });


            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getActivity(), CardData.class);
                    i.putExtra("link", links.get(position));
                    startActivity(i);

                }
            });

            dt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getActivity(), CardData.class);
                    i.putExtra("link", links.get(position));
                    startActivity(i);

                }
            });







            return view1;
        }

    }











    // =================== This section is related to  Search =========================================================

    private List<PlaceDetails> businesses = new ArrayList<PlaceDetails>();
    /**
     * Output of PlaceJSONParser2 for the latest search response; it is replaced on each response.
     */
    private List<Place2> placeList;
    /**
     * Next-page token from the last search response; it is reset to the empty literal each time a
     * fetch starts.
     */
    private String token = "";
    /**
     * First visible row recorded when a search fetch starts.
     */
    private int currentPosition = 0;

    /**
     * Starts the next search page when the list is scrolled to its bottom while a next-page token
     * is held.
     */
    private class ListScrollListener implements AbsListView.OnScrollListener
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // The bottom is reached when the last row is on screen: with 20 rows, 5 visible and
            // row 15 first, 20 - 5 equals 15. A first visible row of 0 never triggers, so a list
            // that fits on one screen does not fetch.
            if (firstVisibleItem != 0
                    && (token != "")
                    && (totalItemCount - visibleItemCount == firstVisibleItem)) {

                showProgressDialog();
                fetchSearchResponse();
                // Cleared at once so further scroll events do not start a second fetch before the
                // response stores a new token.
                token = "";
            }
        }

    }


    /**
     * Requests a fixed Hyderabad search, stores the next-page token if the response has one,
     * appends the parsed places to businesses and rebuilds the list.
     */
    private void fetchSearchResponse() {
        currentPosition = listview.getFirstVisiblePosition();
        String JsonURL = "https://www.eventbriteapi.com/v3/events/search/?q=hyderabad&token=YOUR_EVENTBRITE_TOKEN&page=1";

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                JsonURL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // Setting new token
                    if (response.has("next_page_token")) {
                        token = response.getString("next_page_token");
                    }

                    PlaceJSONParser2 placeJsonParser = new PlaceJSONParser2();
                    placeList = placeJsonParser.parse(response);
                    // Each Place2 is wrapped in a PlaceDetails whose index i restarts at 0 for
                    // every response. businesses keeps growing across fetches, so each page is
                    // added after the earlier ones.
                    for (int i = 0; i < placeList.size(); i++) {
                        Location point = new Location("point B");

                        Place2 place = placeList.get(i);
                        Log.e("", "");
                        PlaceDetails cat = new PlaceDetails(i, place.mtitle, place.mimage, place.murl,place.mdate);
                        businesses.add(cat);


                    }
                    hideProgressDialog();

                    // Runs only after all places of this response are appended, so the adapter
                    // sees the whole page.
                    buildPlaceList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());

                hideProgressDialog();

            }
        });

// Access the RequestQueue through your singleton class.
        AppController.getInstance().addToRequestQueue(jsonReq);

    }



    private void buildPlaceList() {

        // Three cases: with an adapter and results it refreshes the adapter with the full list;
        // with results but no adapter it binds a new PlacesAdapter2; with no results it hides the
        // list.
        PlacesAdapter2 adapter = (PlacesAdapter2) listview.getAdapter();
        if (adapter != null && businesses.size() > 0) {
            adapter.updatePlaceList(businesses);
        }
        else if (businesses.size() > 0) {
            PlacesAdapter2 placesadapter = new PlacesAdapter2(this.getActivity(), businesses);
            listview.setAdapter(placesadapter);
        }
        else {
            // If no results have been see
            listview.setVisibility(View.GONE);
        }
    }










}
