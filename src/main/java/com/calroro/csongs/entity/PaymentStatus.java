/*
 * Reports the outcome of a payment as a success flag, a message and a Success_body value, each
 * readable only.
 */
package com.calroro.csongs.entity;

public class PaymentStatus {

	private boolean success;
	private String message;

	Success_body success_body;

	public boolean getSuccess() {
		return success;
	}

	public Success_body getSuccess_body() {
		return success_body;
	}

	public String getMessage() {
		return message;
	}

}
