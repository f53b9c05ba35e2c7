package com.calroro.csongs.entity;

/**
 * One page of the subscription screen's banner: the image, title and description a
 * PremiumFeatureType page shows.
 */
public class Banner {
	private String image;
	private String title;
	private String description;

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
