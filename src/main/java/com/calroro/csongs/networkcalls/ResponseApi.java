package com.calroro.csongs.networkcalls;

/**
 * A master interface that should be implemented by any class to get the success
 * or failure result of an API call.
 * 
 */
public interface ResponseApi {

	/**
	 * Called whenever the API call executes successfully and server responds
	 * successfully. Note though that success now means you atleast got a
	 * response from the server. This response should NOT be an exception
	 * response from the server.
	 * 
	 * @param response
	 *            response returned from the server.
	 * @param url
	 *            url that was called from the app.
	 */
	public void onResponse(String response, String url);

	/**
	 * Called when there was an error calling the API. Note that now the error
	 * can be in the API response. In that case responseCode is not -1 or 0.
	 * 
	 * @param responseCode
	 *            responseCode that was returned from the server. -1 if any
	 *            network exception.
	 * @param responseError
	 *            error message returned by exception or server response.
	 */
	public void onFailed(String responseCode, String responseError);

	/**
	 * Called if there was no internet connectivity on the device.
	 */
	public void onNetworkNotAvailable();

	/**
	 * Called if there is an exception in handling the response from the server.
	 * 
	 * @param url
	 *            url that was called from the app.
	 */

	public void onCrash(String url);
}
