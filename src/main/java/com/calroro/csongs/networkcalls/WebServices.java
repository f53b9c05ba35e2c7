/*
 * Builds Volley requests for the app's back end and puts them on one static RequestQueue. GET
 * calls append an id to a fixed path, and the three POST calls wrap a JSON object as the form
 * field "json" through SimplePostRequest. getInstance must run before getSectionDetails,
 * getSongDetail, searchText or cancelRequests, because those use the queue without creating it.
 * Every request carries TAG, so cancelCurrentRequest stops all of them.
 */
package com.calroro.csongs.networkcalls;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class all webservice to http request
 * 
 * 
 */
public class WebServices {

	public enum Response {
		;
	}

	private static WebServices instance;
	/**
	 * Static, so one queue is shared by all callers for the life of the process; it stays null
	 * until getInstance or one of the two self-initialising POST methods runs.
	 */
	private static RequestQueue requestQueue;
	private static final String TAG = "WebServices";

	private WebServices() {
	}

	/**
	 * The first call fixes the queue to the Context it is given; later calls ignore their Context
	 * and return the same object.
	 */
	public static WebServices getInstance(Context context) {
		if (instance == null) {
			instance = new WebServices();
			// The HurlStack URL rewriter passes each request URL through Backend::url before a
			// connection opens.
			requestQueue = Volley.newRequestQueue(context, new HurlStack(Backend::url));
		}
		return instance;
	}

	public void getSectionDetails(String sectionId,
			final com.android.volley.Response.Listener<String> returnResponse,
			final com.android.volley.Response.ErrorListener errorResponse) {
		String url = "https://api" + ".patari.pk" + "/getHomeSection/:sectionId/" + sectionId;
		StringRequest requestApi = new StringRequest(
				com.android.volley.Request.Method.GET, url, returnResponse,
				errorResponse);
		// A 10000 ms timeout, one retry and multiplier 1.0 give the retry a timeout of 10000 +
		// 10000 × 1.0 = 20000 ms, so a silent server costs about 30 seconds before errorResponse
		// fires.
		requestApi.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		requestApi.setShouldCache(true);
		requestApi.setTag(TAG);
		requestQueue.add(requestApi);
	}

	public void getSongDetail(String url,
			final com.android.volley.Response.Listener<String> returnResponse,
			final com.android.volley.Response.ErrorListener errorResponse) {

		// The parameter named url holds only the song id, which is appended unencoded to build the
		// full endpoint.
		url = "https://api" + ".patari.pk" + "/site/getSongForSongID/" + url;
		StringRequest requestApi = new StringRequest(
				com.android.volley.Request.Method.GET, url, returnResponse,
				errorResponse);
		requestApi.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		requestApi.setShouldCache(true);
		requestApi.setTag(TAG);
		requestQueue.add(requestApi);

	}

	public void searchText(String message,

			final com.android.volley.Response.Listener<String> returnResponse,
			final com.android.volley.Response.ErrorListener errorResponse) {
		try {
			JSONObject jsonBody = new JSONObject();
			String command = "search";
			jsonBody.put("command", command);
			jsonBody.put("message", message);
			Map<String, String> requestParams = new HashMap<String, String>();
			// The JSON text travels as the single form field "json", which SimplePostRequest
			// returns from getParams so Volley encodes it into the POST body.
			requestParams.put("json", jsonBody.toString());
			String requestUrl = "https://search" + "-0-0.patari.pk/rest";
			SimplePostRequest sPostReq = new SimplePostRequest(
					com.android.volley.Request.Method.POST, requestUrl,
					requestParams, returnResponse, errorResponse);
			sPostReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
			sPostReq.setTag(TAG);
			requestQueue.add(sPostReq);
		} catch (JSONException e) {
			// Only JSONObject.put can throw here, and on that failure nothing is queued and
			// neither listener is called.
			Log.e("logIn", e.getMessage());
		}
	}

	public void fetchRecommendations(Context context, JSONObject jsonBody, 
			final com.android.volley.Response.Listener<String> returnResponse,
			final com.android.volley.Response.ErrorListener errorResponse) {

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("json", jsonBody.toString());
		String requestUrl = "https://search" + "-0-0.patari.pk/rest";
		SimplePostRequest sPostReq = new SimplePostRequest(
				com.android.volley.Request.Method.POST, requestUrl,
				requestParams, returnResponse, errorResponse);
		sPostReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		sPostReq.setTag(TAG);
		// Creates the singleton and the queue here if missing, so this call works even when
		// getInstance never ran.
		if (instance == null) {
			instance = new WebServices();

		}
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context, new HurlStack(Backend::url));

		}
		requestQueue.add(sPostReq);

	}
	public void sendAnalyticsFallBack(Context context, JSONObject jsonBody, 
			final com.android.volley.Response.Listener<String> returnResponse,
			final com.android.volley.Response.ErrorListener errorResponse) {

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("json", jsonBody.toString());
		String requestUrl = "https://search" + "-0-0.patari.pk/rest";
		SimplePostRequest sPostReq = new SimplePostRequest(
				com.android.volley.Request.Method.POST, requestUrl,
				requestParams, returnResponse, errorResponse);
		sPostReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		sPostReq.setTag(TAG);
		if (instance == null) {
			instance = new WebServices();

		}
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context, new HurlStack(Backend::url));

		}
		requestQueue.add(sPostReq);

	}

	private String getParameterEmbeddedUrl(String url,
			LinkedList<NameValuePair> POST_PARAMS) {

		// Set parameters
		if (!url.endsWith("?")) {
			url += "?";
		}
		String params = URLEncodedUtils.format(POST_PARAMS, "UTF-8").replace(
				"%2B", "+");
		return url + params;
	}

	/**
	 * Cancels all the pending requests with the specified tag.
	 * 
	 * @param tag
	 *            tag of the requests to cancel.
	 */
	public synchronized void cancelRequests(String tag) {
		// Every request queued by this class carries TAG, so any other tag cancels none of them.
		requestQueue.cancelAll(tag);

	}

	/**
	 * Cancels all the pending requests with contained TAG.
	 */
	public synchronized void cancelCurrentRequest() {
		// With no queue created yet, this does nothing; cancelled requests deliver to neither
		// listener.
		if (requestQueue != null)
			requestQueue.cancelAll(TAG);
	}

}
