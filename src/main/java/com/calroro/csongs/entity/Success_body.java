/*
 * Read-only result holding a message, a status and a Premium object, each null until filled.
 */
package com.calroro.csongs.entity;

public class Success_body {
	
	private String message;
	private String status;
	private Premium premium;
	
	
	public String getMessage() {
		return message;
	}
	

	public String getStatus() {
		return status;
	}
	
	public Premium getPremium() {
		return premium;
	}
	

}
