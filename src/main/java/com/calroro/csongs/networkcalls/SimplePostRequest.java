package com.calroro.csongs.networkcalls;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class SimplePostRequest extends StringRequest {

	private Map<String, String> requestParams;

	/**
	 * Creates a string request that sends the given parameters as its body.
	 * 
	 * @param method
	 *            HTTP method to use.
	 * @param url
	 *            URL to fetch the string at.
	 * @param requestParams
	 *            parameters to send, or null to use the default ones
	 * @param responseListener
	 *            Listener to receive the String response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public SimplePostRequest(int method, String url,
			Map<String, String> requestParams,
			com.android.volley.Response.Listener<String> responseListener,
			com.android.volley.Response.ErrorListener errorListener) {
		super(method, url, responseListener, errorListener);
		this.requestParams = requestParams;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley calls this to build the POST form body. When no map was given, the StringRequest
		// default is used and stored, so later calls return that same map.
		if (requestParams == null) {
			requestParams = super.getParams();
		}
		return requestParams;
	}

}
