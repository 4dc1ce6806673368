package com.dalteza.localbond.map;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Makes one blocking HTTP call and returns the response body; run it off the main thread.
 */
public class ServiceHandler {

	/**
	 * Any other method value makes no call and returns null.
	 */
	public static final int GET = 1;
	public static final int POST = 2;

	public ServiceHandler() {

	}

	/**
	 * @param url    address to call
	 * @param method GET (params, if any, are added as the query) or POST (params are sent as
	 *               a form)
	 * @param params request parameters, or null
	 * @return the response body, or null when the call fails
	 */
	public String makeServiceCall(String url, int method,
			List<NameValuePair> params) {
		String response = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = null;

			if (method == POST) {
				HttpPost httpPost = new HttpPost(url);
				if (params != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}
				httpResponse = httpClient.execute(httpPost);

			} else if (method == GET) {
				if (params != null) {
					String paramString = URLEncodedUtils.format(params, "UTF-8");
					// Assumes url has no query yet. Params are UTF-8 form-encoded, so q=a b
					// becomes q=a+b.
					url += "?" + paramString;
				}
				HttpGet httpGet = new HttpGet(url);
				httpResponse = httpClient.execute(httpGet);
			}

			// The status code is not checked, so error replies still return their body. Only
			// exceptions give null.
			if (httpResponse != null) {
				HttpEntity httpEntity = httpResponse.getEntity();
				response = EntityUtils.toString(httpEntity, "UTF-8");
			}
			// The body is read before shutdown, which closes the connections.
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			Log.e("ServiceHandler", "Error in http call " + e.toString());
			response = null;
		}

		return response;
	}
}
