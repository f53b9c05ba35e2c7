/*
 * Holds the display data for one popup: background image, call-to-action button text and colour,
 * and ids. Of the two id fields, only id has a getter; _id does not.
 */
package com.calroro.csongs.entity;

public class PopupBody {

	String _id;
	String backgroundImage;
	String ctaButtonColor;
	String ctaButtonText;
	String id;
	int t;

	public String getCtaButtonColor() {
		return ctaButtonColor;
	}

	public String getCtaButtonText() {
		return ctaButtonText;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public String getId() {
		return id;
	}

	public int getT() {
		return t;
	}
}
