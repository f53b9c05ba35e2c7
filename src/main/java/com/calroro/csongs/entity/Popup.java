/*
 * Wraps a response as a success flag, a message and a list of PopupBody entries, all read-only.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class Popup {

	boolean success;
	String message;
	ArrayList<PopupBody> body;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<PopupBody> getBody() {
		return body;
	}

}
