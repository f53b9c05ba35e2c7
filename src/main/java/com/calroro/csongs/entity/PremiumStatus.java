package com.calroro.csongs.entity;

/**
 * The user's premium information; success_body is the Premium record itself.
 */
public class PremiumStatus {

	private boolean success;
	private Premium success_body;

	public boolean isSuccess() {
		return success;
	}

	public Premium getSuccess_body() {
		return success_body;
	}
}
