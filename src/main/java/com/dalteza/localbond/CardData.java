/*
 * Shows a web page, whose URL comes from the "link" intent extra, in a WebView with JavaScript
 * enabled. Constructing AppWebViewClients opens a "Loading..." dialog and stores it in the
 * activity's progressDialog field. The client dismisses that dialog when a page finishes, and
 * onDestroy dismisses it again. The back text, the back image and the action-bar home item all
 * simply finish the activity.
 */
package com.dalteza.localbond;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class CardData extends ActionBarActivity {
     
    WebView webview;
    TextView txt,bck ;
    String ttle,content, link,date;
	ProgressDialog progressDialog;
	private static final String TAG = "Main";
	private ProgressDialog progressBar;
	TextView Date;
	ImageView bckimg;

    /** Called when the activity is first created. */
    @SuppressLint("ResourceAsColor")
   	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
   	protected void onCreate(Bundle savedInstanceState) {
    	
           super.onCreate(savedInstanceState);
           setContentView(R.layout.itemdata);
           webview = (WebView) findViewById(R.id.web_view);
           
           txt=(TextView)findViewById(R.id.title);
           bck=(TextView)findViewById(R.id.bcktxt);
           bckimg=(ImageView)findViewById(R.id.bckimg);
           Date=(TextView)findViewById(R.id.date);
       
           Bundle extras = getIntent().getExtras();
           if (extras != null) 
           {
        	   
        	   // link is only assigned when the intent carries extras.
        	   link = extras.getString("link");
          
           }
           Log.e("", "content value in carddata------"+link);
            // Creating the client here is what shows the progress dialog, so progressDialog is set
            // from this point on, and onDestroy relies on that.
            webview.setWebViewClient(new AppWebViewClients());
           WebSettings webSettings = webview.getSettings();
           webSettings.setJavaScriptEnabled(true);
           webview.loadUrl(link);
           bck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
           
           bckimg.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			finish();
        		}
        	});
        
          
       }
        
     
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {

 
 		boolean result;

 		switch (item.getItemId()) {

 		case android.R.id.home:

 			// app icon in action bar clicked; go home
 			finish();
 			result = true;
 			break;

 		default:

 			result = super.onOptionsItemSelected(item);
 		}

 		return result;

 	}

 	@Override
 	protected void onDestroy() {
 		// Dismissed here too so the dialog is closed with the activity even if the page never
 		// finished loading.
 		progressDialog.dismiss();
 		super.onDestroy();
 	}
 	


 	/**
 	 * An inner rather than static class, so it can use CardData.this as the dialog's context and
 	 * write the activity's progressDialog field.
 	 */
 	public class AppWebViewClients extends WebViewClient {
 	
 	        public AppWebViewClients() {
 	             progressDialog = ProgressDialog.show(CardData.this, "", "Loading...");
 	        }

 	        @Override
 	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
 	             // Loads each followed link inside this same WebView instead of passing it to
 	             // another app; returning true tells the WebView the load is already handled.
 	             view.loadUrl(url);
 	             return true;
 	        }

 	        @Override
 	        public void onPageFinished(WebView view, String url) {
 	             super.onPageFinished(view, url);

 	             // Dismisses after each finished page; later pages show no dialog, because the
 	             // dialog is created only once, in the constructor.
 	             progressDialog.dismiss();
 	        }

 	   }

}
