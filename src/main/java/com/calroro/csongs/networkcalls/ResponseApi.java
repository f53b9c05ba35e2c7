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
	 * Called when the server answered with a status other than 2xx.
	 * 
	 * @param responseCode
	 *            body of the server's error reply.
	 * @param responseError
	 *            url that was called from the app.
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
