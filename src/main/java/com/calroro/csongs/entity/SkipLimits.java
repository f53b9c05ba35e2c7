/*
 * Wraps a SkipLimitsBody with a success flag and a message, all readable only.
 */
package com.calroro.csongs.entity;

public class SkipLimits {

	boolean success;
	String message;
	SkipLimitsBody body;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public SkipLimitsBody getBody() {
		return body;
	}
}
