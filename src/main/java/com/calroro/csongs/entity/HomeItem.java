/*
 * Describes one section of a home feed: its title, an int id and a string id, a type description,
 * a position index and its tiles. getTiles returns the stored list itself, so edits made through
 * it change this item. The two native-ad flags are separate from the content fields and both start
 * false.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class HomeItem {

	private String title;
	private int id;
	private boolean isFeatured;
	private String _id;
	private String typeDescription;
	/**
	 * The position is stored as given; no range check is made, so any int is accepted.
	 */
	private int sectionIndex;
	private ArrayList<HomeTiles> tiles;
	/**
	 * These two flags are package-private, unlike the other fields, and nothing here ties one to
	 * the other.
	 */
	boolean isNativeAd = false;
	boolean isNativeAdAvailable = false;



	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

	public void setTypeDescription(String typeDescription) {
		this.typeDescription = typeDescription;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public void setFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public ArrayList<HomeTiles> getTiles() {
		return tiles;
	}

	public void setTiles(ArrayList<HomeTiles> tiles) {
		this.tiles = tiles;
	}

	public boolean isNativeAd() {
		return isNativeAd;
	}

	public void setNativeAd(boolean isNativeAd) {
		this.isNativeAd = isNativeAd;
	}

	public boolean isNativeAdAvailable() {
		return isNativeAdAvailable;
	}

	public void setNativeAdAvailable(boolean isNativeAdAvailable) {
		this.isNativeAdAvailable = isNativeAdAvailable;
	}

}
